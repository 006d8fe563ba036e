/*
 * Shows the orders of a list as inflated rows of route, price, and distance with time, and passes
 * a tapped order to OrderListViewModel.openOrder. setItems replaces the list and redraws all rows.
 * CountUpdateTask redraws the first count rows of an observer's adapter when it runs.
 */
package com.priravik.driver.feature.orderlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.R
import com.priravik.driver.domain.model.OrderShortInformation

/** The orders of the list: route, price, distance and time; a tap opens the order through [viewModel]. */
class OrderListAdapter(private val viewModel: OrderListViewModel) : RecyclerView.Adapter<OrderListAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private var items: List<OrderShortInformation> = emptyList()

    fun setItems(list: List<OrderShortInformation>) {
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_short, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val order = items[position]
        val view = holder.itemView
        // A missing end is left out: "Center" with no destination shows just "Center", with no
        // arrow.
        view.findViewById<TextView>(R.id.order_route).text = listOfNotNull(order.from, order.to).joinToString(" → ")
        view.findViewById<TextView>(R.id.order_price).text = order.price.orEmpty()
        view.findViewById<TextView>(R.id.order_details).text = listOfNotNull(order.distance, order.time).joinToString(" · ")
        // The listener is set again on every bind, so a recycled row opens the order it now shows.
        view.setOnClickListener { viewModel.openOrder(order) }
    }
}

/** Redraws the rows once the order count has settled (see DelayedCountObserver). */
class CountUpdateTask(private val count: Int, private val observer: DelayedCountObserver<*>) : Runnable {
    override fun run() {
        // count is fixed when the task is made; the rows are redrawn, but none are added or
        // removed.
        observer.adapter.notifyItemRangeChanged(0, count)
    }
}
