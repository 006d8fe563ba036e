/*
 * Lists chooser items in a RecyclerView. Each row is built in code as a padded TextView: its left
 * drawable is the item's icon, and a tap on it runs the item's listener.
 */
package com.priravik.driver.common.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.common.ui.ChooserItem

/** The rows of a chooser: each an icon and a title that runs its item's click listener. */
class ChooserAdapter(private val items: List<ChooserItem>) : RecyclerView.Adapter<ChooserAdapter.Row>() {
    class Row(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Row(TextView(parent.context).apply {
        // These are raw pixel counts: 48 px at the sides, and 32 px above, below and between the
        // icon and the title.
        setPadding(48, 32, 48, 32)
        compoundDrawablePadding = 32
    })

    override fun onBindViewHolder(row: Row, position: Int) {
        val item = items[position]
        row.text.text = item.title
        // Each bind sets the drawable and the listener again, which replaces those a recycled row
        // kept from its previous item. A null icon clears the old one.
        row.text.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null)
        row.text.setOnClickListener(item.listener)
    }
}
