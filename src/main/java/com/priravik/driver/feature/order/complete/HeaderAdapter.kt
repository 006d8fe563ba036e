/*
 * Shows the price breakdown of the complete-order screen as plain text rows. HeaderItemFactory
 * makes each row's TextView, and binding writes one breakdown detail into it as "title: value";
 * setItems swaps in a whole new list and redraws every row.
 */
package com.priravik.driver.feature.order.complete

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.domain.model.order.complete.CompleteOrderResponseEx
import kotlinx.coroutines.CoroutineScope

/** Makes the rows of the price breakdown. */
object HeaderItemFactory {
    /**
     * Padding is in pixels, 32 at the sides and 8 above and below, and is not scaled to screen
     * density.
     */
    fun create(parent: ViewGroup): TextView = TextView(parent.context).apply { setPadding(32, 8, 32, 8) }
}

/** The price breakdown: one line each ("Waiting: 50"). */
class HeaderAdapter : RecyclerView.Adapter<HeaderAdapter.Holder>() {
    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    private var items: List<CompleteOrderResponseEx.Detail> = emptyList()
    private var factory: HeaderItemFactory = HeaderItemFactory
    /** The screen's scope, for rows that load their content. */
    var scope: CoroutineScope? = null

    /**
     * Rows already created keep their views; only rows made after this call use the new factory.
     */
    fun setItemFactory(factory: HeaderItemFactory) {
        this.factory = factory
    }

    fun setItems(items: MutableList<CompleteOrderResponseEx.Detail>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(factory.create(parent))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.view.text = "${items[position].title}: ${items[position].value}"
    }
}
