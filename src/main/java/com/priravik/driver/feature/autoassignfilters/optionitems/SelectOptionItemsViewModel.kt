/*
 * Holds a set option's items with their ticks and the allowed count range. loadOption must come
 * first; toggleItem and saveItems then work on that copy. Each change pushes the full list to the
 * view and checks again whether the ticked count lies within min..max.
 */
package com.priravik.driver.feature.autoassignfilters.optionitems

import com.priravik.driver.domain.model.FilterOption
import com.priravik.driver.domain.model.FilterOptionItem

interface SelectOptionItemsView {
    fun showProgress(show: Boolean)
    fun showItems(items: List<FilterOptionItem>)
    fun setSaveButtonEnabled(enabled: Boolean)
    /** The chosen items' ids, comma-joined. */
    fun returnSelectedIds(selectedIds: String)
}

/** The items of a set option: the driver ticks them, within the option's min and max count. */
class SelectOptionItemsViewModel(private val view: SelectOptionItemsView) {
    private var items = emptyList<FilterOptionItem>()
    private var min = 0
    private var max = Int.MAX_VALUE

    fun loadOption(option: FilterOption) {
        // Empty pieces are dropped, so a null or empty value ticks nothing, and "3,,7" ticks ids 3
        // and 7.
        val chosen = option.value.orEmpty().split(",").filter { it.isNotEmpty() }.toSet()
        items = option.items.orEmpty().map { it.copy(selected = it.id in chosen) }
        min = option.min?.toInt() ?: 0
        // A missing max means no upper bound. With min 1 and max 2, having 0 or 3 items ticked
        // disables saving.
        max = option.max?.toInt() ?: Int.MAX_VALUE
        update()
    }

    fun toggleItem(id: String) {
        items = items.map { if (it.id == id) it.copy(selected = !it.selected) else it }
        update()
    }

    fun saveItems() = view.returnSelectedIds(items.filter { it.selected }.joinToString(",") { it.id })

    private fun update() {
        view.showItems(items)
        view.setSaveButtonEnabled(items.count { it.selected } in min..max)
    }
}
