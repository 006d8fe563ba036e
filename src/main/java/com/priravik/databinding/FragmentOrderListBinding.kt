/*
 * Binds the order list layout to an OrderListViewModel. setViewModel must come before
 * setLifecycleOwner, which subscribes to the orders and loading LiveData. Both observers recompute
 * the empty text, so it shows only when the list is empty and no load is running.
 */
package com.priravik.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.R
import com.priravik.driver.feature.orderlist.OrderListAdapter
import com.priravik.driver.feature.orderlist.OrderListViewModel

/** The view binding of fragment_order_list: the list shows the view model's orders, the empty text and the loading bar follow it. */
class FragmentOrderListBinding private constructor(val root: View) {
    /**
     * The grid has one column, so rows fill the width like a plain list.
     */
    @JvmField val rvOrders: RecyclerView = root.findViewById<RecyclerView>(R.id.rv_orders).apply { layoutManager = GridLayoutManager(root.context, 1) }
    private val empty: TextView = root.findViewById(R.id.empty_orders)
    private var viewModel: OrderListViewModel? = null

    fun setViewModel(model: OrderListViewModel?) {
        viewModel = model
    }

    fun setLifecycleOwner(owner: LifecycleOwner) {
        // Without a model set first, nothing is observed, and a later setViewModel does not
        // subscribe.
        val model = viewModel ?: return
        model.orders.observe(owner) {
            (rvOrders.adapter as? OrderListAdapter)?.setItems(it)
            // A loading value that is not yet set counts as not loading.
            empty.visibility = if (it.isEmpty() && model.loading.value != true) View.VISIBLE else View.GONE
        }
        model.loading.observe(owner) {
            root.findViewById<View>(R.id.progress_loading).visibility = if (it) View.VISIBLE else View.GONE
            // An orders value that is not yet set keeps the empty text hidden.
            empty.visibility = if (model.orders.value?.isEmpty() == true && !it) View.VISIBLE else View.GONE
        }
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentOrderListBinding(inflater.inflate(R.layout.fragment_order_list, parent, attach))
    }
}
