package com.priravik.driver.widget.item

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.priravik.driver.R
import com.priravik.driver.domain.model.SimpleListItem
import com.priravik.driver.widget.adapter.ItemAdapter
import com.priravik.driver.widget.adapter.ItemBinding
import com.priravik.driver.widget.adapter.ItemFactory
import com.priravik.driver.widget.model.ActionItem

/**
 * A row of an organization's screen (title and value): headers are filled by [HeaderItem], cars
 * by [CarItem], info pages here. A row's tag is its info page, its car pair, or the header item.
 */
class ItemType(view: View) {
    val title: TextView = view.findViewById(R.id.title)
    val value: TextView = view.findViewById(R.id.value)

    class Rows : ItemFactory<ActionItem, ItemType> {
        var header: HeaderItem? = null
        var car: CarItem? = null

        override fun createView(parent: ViewGroup): View = LayoutInflater.from(parent.context).inflate(R.layout.item_money_row, parent, false)

        override fun createHolder(view: View) = ItemType(view)

        override fun bind(holder: ItemType, view: View, item: ActionItem, position: Int) {
            holder.value.setTextColor(Color.DKGRAY)
            when {
                item.car != null -> car?.bind(holder, item.car)
                item.info != null -> {
                    holder.title.text = item.info.title
                    holder.value.text = item.info.subTitle
                }
                else -> header?.bind(holder, item)
            }
        }
    }

    companion object
}

fun ItemAdapter<ActionItem, ItemType>.setItemType(@Suppress("UNUSED_PARAMETER") type: ItemType.Companion) {
    setItemFactory(ItemType.Rows())
    setBinding(ItemBinding { it?.info ?: it?.car ?: it })
}

fun ItemAdapter<ActionItem, ItemType>.setHeaderFactory(header: HeaderItem) {
    (holderFactory as ItemType.Rows).header = header
}

fun ItemAdapter<ActionItem, ItemType>.setCarItemType(car: CarItem) {
    (holderFactory as ItemType.Rows).car = car
}

fun ItemAdapter<ActionItem, ItemType>.setHeaderClickListener(listener: (View) -> Unit) = onRowsOf<ActionItem>(listener)

fun ItemAdapter<ActionItem, ItemType>.setInfoClickListener(listener: (View) -> Unit) = onRowsOf<SimpleListItem>(listener)

fun ItemAdapter<ActionItem, ItemType>.setCarClickListener(listener: (View) -> Unit) = onRowsOf<Pair<*, *>>(listener)

/** Clicks on rows whose tag is a [K] go to [listener], the others to the listener set before. */
private inline fun <reified K> ItemAdapter<ActionItem, ItemType>.onRowsOf(noinline listener: (View) -> Unit) {
    val previous = onItemClickListener
    setOnItemClickListener { if (it.tag is K) listener(it) else previous?.invoke(it) }
}
