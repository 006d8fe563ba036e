/*
 * Drives the screen that edits the list of auto-assign filters. Each action runs as a coroutine in
 * the view's lifecycle scope through work, which shows progress first and hides it once the action
 * succeeds. The filters field holds the last list loaded from the api, and removal indexes into
 * it.
 */
package com.priravik.driver.feature.autoassignfilters.editfilterslist

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.priravik.driver.domain.model.AutoAssignFilter
import com.priravik.driver.feature.autoassignfilters.data.AutoAssignApi
import kotlinx.coroutines.launch

interface EditFiltersListView {
    fun showProgress(isVisible: Boolean)
    fun updateData(filters: List<AutoAssignFilter>)
    fun showError(e: Exception)
    /** The order is saved. */
    fun onNavigateBack()
}

/** Loads the filters, removes one, and saves their order. */
class EditFiltersListViewModel(private val view: EditFiltersListView, private val api: AutoAssignApi) {
    private var filters: List<AutoAssignFilter> = emptyList()

    fun onViewCreated() = work { filters = api.filters(); view.updateData(filters) }

    /**
     * index points into the list last passed to updateData; after removal the list is loaded again
     * from the api rather than edited in place.
     */
    fun onRemoveFilter(index: Int) = work {
        api.remove(filters[index].id)
        filters = api.filters()
        view.updateData(filters)
    }

    fun onSaveOrder(items: List<AutoAssignFilter>) = work {
        api.sort(items.map { it.id })
        view.onNavigateBack()
    }

    /**
     * The view must also be a LifecycleOwner, or the cast throws before anything launches.
     */
    private fun work(action: suspend () -> Unit) {
        view.showProgress(true)
        (view as LifecycleOwner).lifecycleScope.launch {
            try {
                action()
                view.showProgress(false)
            } catch (e: Exception) {
                view.showError(e)
            }
        }
    }
}
