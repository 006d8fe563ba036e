package com.priravik.driver.widget.item

import com.priravik.driver.R
import com.priravik.driver.widget.model.ActionItem

/** Fills a header row: its title, and the action it offers (join all, abandon all) as its value. */
object HeaderItem {
    fun bind(holder: ItemType, item: ActionItem) {
        holder.title.text = item.title
        holder.value.text = when (item.type) {
            0 -> holder.value.context.getString(R.string.actionAllJoin)
            1 -> holder.value.context.getString(R.string.actionAllAbandon)
            else -> ""
        }
    }
}
