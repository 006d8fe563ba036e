/*
 * Shows the shift tariffs as rows of item_money_row, with the name as title and the price followed
 * by the currency as value. setItems either swaps the list or appends to it, and each bind sets a
 * click handler that hands that row's option to the ShiftClickListener.
 */
package com.priravik.driver.presentation.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.R
import com.priravik.driver.app.AppState
import com.priravik.driver.presentation.adapters.listeners.ShiftClickListener
import com.priravik.driver.responses.CancelOptionInfo

/** The shift tariffs on sale: name and price; a click on one goes to the listener. */
class ShiftAdapter(private val listener: ShiftClickListener) : RecyclerView.Adapter<ShiftAdapter.Holder>() {
    class Holder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_money_row, parent, false)) {
        val title: TextView = itemView.findViewById(R.id.title)
        val value: TextView = itemView.findViewById(R.id.value)
    }

    private var items: List<CancelOptionInfo> = emptyList()

    /** Replaces the tariffs; without [replace] they are added after the ones shown. */
    fun setItems(tariffs: Array<CancelOptionInfo>, replace: Boolean) {
        // When appending, 2 tariffs shown and 3 given leave 5 rows in their given order.
        items = if (replace) tariffs.toList() else items + tariffs
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(parent)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val info = items[position]
        holder.title.text = info.name
        // The currency is read from AppState at each bind, so rows bound after it changes show the
        // new one.
        holder.value.text = "${info.price} ${AppState.getCurrency()}"
        holder.itemView.setOnClickListener { listener.onItemClick(info) }
    }
}
