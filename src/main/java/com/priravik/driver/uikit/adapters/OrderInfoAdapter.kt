/*
 * Shows past orders one row each, from a list that setOrders replaces whole before redrawing every
 * row. Each bound row joins its addresses' texts with arrows, shows the completion text, and
 * passes a tap on the row to the listener with that row's order.
 */
package com.priravik.driver.uikit.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.R
import com.priravik.driver.domain.model.OrderInfoListResponse

/** Past orders: the route and when the order was completed; a tap goes to [listener]. */
class OrderInfoAdapter(private val listener: OnOrderClickListener) : RecyclerView.Adapter<OrderInfoAdapter.Holder>() {
    fun interface OnOrderClickListener {
        fun onOrderClick(order: OrderInfoListResponse)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private var orders: List<OrderInfoListResponse> = emptyList()

    fun setOrders(list: List<OrderInfoListResponse>) {
        orders = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = orders.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_short, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val order = orders[position]
        // Null addresses or texts become empty: addresses "A" and "B" give "A → B", and no
        // addresses give an empty line.
        holder.itemView.findViewById<TextView>(R.id.order_route).text = order.addresses.orEmpty().joinToString(" → ") { it.text.orEmpty() }
        holder.itemView.findViewById<TextView>(R.id.order_details).text = order.dateCompleteInfo.orEmpty()
        holder.itemView.setOnClickListener { listener.onOrderClick(order) }
    }
}
