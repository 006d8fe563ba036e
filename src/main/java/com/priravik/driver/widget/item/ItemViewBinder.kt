package com.priravik.driver.widget.item

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.priravik.driver.R
import com.priravik.driver.domain.model.FilterOptionItem
import com.priravik.driver.widget.adapter.ItemFactory

/** A choice row: the item's name (the adapter's defaults mark it when chosen); the row's tag is the item's id. */
class ItemViewBinder(view: View) {
    val name: TextView = view.findViewById(R.id.tvItemName)

    companion object : ItemFactory<FilterOptionItem, ItemViewBinder> {
        override fun createView(parent: ViewGroup): View = LayoutInflater.from(parent.context).inflate(R.layout.item_option_item, parent, false)

        override fun createHolder(view: View) = ItemViewBinder(view)

        override fun bind(holder: ItemViewBinder, view: View, item: FilterOptionItem, position: Int) {
            view.tag = item.id
            holder.name.text = item.name
        }
    }
}
