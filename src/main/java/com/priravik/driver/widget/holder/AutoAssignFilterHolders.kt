package com.priravik.driver.widget.holder

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.priravik.driver.R
import com.priravik.driver.domain.model.AutoAssignFilter
import com.priravik.driver.widget.adapter.ItemFactory

/**
 * A filter's row: its colour, name, and whether it is the active one. A tap on the row or one of
 * its buttons hands the row to the list's click listener with the tag (action, position).
 */
open class AutoAssignFilterHolder(protected val view: View) {
    enum class ItemAction { View, Edit, Delete }

    private val color: View = view.findViewById(R.id.vFilterColor)
    private val name: TextView = view.findViewById(R.id.tvFilterName)
    private val active: View = view.findViewById(R.id.tvFilterActive)

    open fun bind(filter: AutoAssignFilter, position: Int) {
        name.text = filter.name
        active.visibility = if (filter.isActive()) View.VISIBLE else View.GONE
        color.backgroundTintList = ColorStateList.valueOf(runCatching { Color.parseColor(filter.color) }.getOrDefault(Color.GRAY))
    }

    /** Makes [button] (or the row) report [action] for the row at [position]. */
    protected fun action(button: View, action: ItemAction, position: Int) {
        button.setOnClickListener {
            val rowTag = view.tag
            view.tag = action to position
            view.performClick()
            view.tag = rowTag
        }
    }

    protected class RowFactory<H : AutoAssignFilterHolder>(private val layout: Int, private val create: (View) -> H) : ItemFactory<AutoAssignFilter, H> {
        override fun createView(parent: ViewGroup): View = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        override fun createHolder(view: View) = create(view)
        override fun bind(holder: H, view: View, item: AutoAssignFilter, position: Int) = holder.bind(item, position)
    }
}

/** In the filters list: a tap views a default filter or edits another; others have a delete button. */
class AutoAssignFilterListHolder(view: View) : AutoAssignFilterHolder(view) {
    private val delete: View = view.findViewById(R.id.ivFilterDelete)

    override fun bind(filter: AutoAssignFilter, position: Int) {
        super.bind(filter, position)
        view.tag = (if (filter.isDefault()) ItemAction.View else ItemAction.Edit) to position
        delete.visibility = if (filter.isDefault()) View.GONE else View.VISIBLE
        action(delete, ItemAction.Delete, position)
    }

    companion object {
        val Factory: ItemFactory<AutoAssignFilter, AutoAssignFilterListHolder> = RowFactory(R.layout.item_auto_assign_filter, ::AutoAssignFilterListHolder)
    }
}

/** In the reorder list: dragged by a long press; the remove button removes it (after confirmation). */
class AutoAssignFilterEditHolder(view: View) : AutoAssignFilterHolder(view) {
    private val remove: View = view.findViewById(R.id.ivFilterDelete)

    override fun bind(filter: AutoAssignFilter, position: Int) {
        super.bind(filter, position)
        view.tag = ItemAction.View to position
        remove.visibility = if (filter.isDefault()) View.GONE else View.VISIBLE
        action(remove, ItemAction.Delete, position)
    }

    companion object {
        val Factory: ItemFactory<AutoAssignFilter, AutoAssignFilterEditHolder> = RowFactory(R.layout.item_auto_assign_filter_edit, ::AutoAssignFilterEditHolder)
    }
}
