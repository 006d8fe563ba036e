package com.priravik.driver.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.priravik.driver.model.BindingItem

/**
 * The route points found for a search or near the driver: each row the point's title and, with
 * [setItems]'s showDetails, its details (the town) under it. A null item is an empty row.
 */
class PointsAdapter<T : Context>(private val context: T) : BaseAdapter() {
    private var items: Array<BindingItem?> = emptyArray()
    private var showDetails = true

    fun setItems(points: Array<out BindingItem?>?, showDetails: Boolean) {
        items = points?.copyOf()?.let { arrayOf(*it) } ?: emptyArray()
        this.showDetails = showDetails
        notifyDataSetChanged()
    }

    override fun getCount() = items.size

    override fun getItem(position: Int): BindingItem? = items[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false)
        val point = items[position]
        view.findViewById<TextView>(android.R.id.text1).text = point?.title.orEmpty()
        view.findViewById<TextView>(android.R.id.text2).apply {
            text = point?.details.orEmpty()
            visibility = if (showDetails && !point?.details.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
        return view
    }
}
