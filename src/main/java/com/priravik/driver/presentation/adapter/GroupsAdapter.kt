/*
 * Shows a flat list of GroupItem rows in two kinds of view chosen by each item's type: 0 gets the
 * header layout, any other value gets the entry layout. setItems swaps the whole list and redraws
 * every row, and each bind hands clicks to one of the three listeners given at construction. The
 * filter listener is shared by every header and gets no item, while the sort and order listeners
 * get the bound item.
 */
package com.priravik.driver.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.R
import com.priravik.driver.responses.GroupResponse.GroupItem

/**
 * The rows of the orders tab: section headers (with the sort button, and on the "orders" section
 * the tariff filter button) and entries with their order count and distance.
 */
class GroupsAdapter(
    private val sortListener: OnSortClickListener,
    private val filterListener: View.OnClickListener,
    private val orderListener: OnOrderClickListener,
) : RecyclerView.Adapter<GroupsAdapter.Holder>() {
    fun interface OnOrderClickListener {
        fun onItemClick(v: View, item: GroupItem)
    }

    fun interface OnSortClickListener {
        fun onSortClick(view: View, item: GroupItem)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private var items: List<GroupItem> = emptyList()

    fun setItems(newItems: List<GroupItem>) {
        /**
         * Copies the list so that later changes to the caller's list can't change the rows or the
         * count without a notify.
         */
        items = ArrayList(newItems)
        notifyDataSetChanged()
    }

    /**
     * getOrNull makes a position out of range, such as -1 or the size, give false instead of
     * throwing.
     */
    fun isSectionHeader(position: Int) = items.getOrNull(position)?.type == 0

    override fun getItemCount() = items.size

    /**
     * The view type is the item's own type, so onCreateViewHolder inflates the header for 0 and
     * the entry layout for 1 or any other value.
     */
    override fun getItemViewType(position: Int) = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context).inflate(if (viewType == 0) R.layout.item_group_header else R.layout.item_group, parent, false),
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.group_name).text = item.key.name
        if (item.type == 0) {
            // Holders are recycled, so the click handler is set again on every bind and captures
            // the item now bound.
            view.findViewById<View>(R.id.group_sort).setOnClickListener { sortListener.onSortClick(it, item) }
            view.findViewById<View>(R.id.group_filter).apply {
                // Visibility is set on every bind, so a recycled header from another section can't
                // keep a visible filter button, and GONE frees its space.
                visibility = if (item.key.id == "orders") View.VISIBLE else View.GONE
                setOnClickListener(filterListener)
            }
        } else {
            view.findViewById<TextView>(R.id.group_count).text = item.filter.orderCount.toString()
            view.findViewById<TextView>(R.id.group_distance).text = item.filter.distance.orEmpty()
            view.setOnClickListener { orderListener.onItemClick(it, item) }
        }
    }
}
