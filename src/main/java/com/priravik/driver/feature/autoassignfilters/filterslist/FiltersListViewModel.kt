/*
 * Backs the list of the driver's auto-assign filters. Both entry points go through work, which
 * runs an optional action, loads the whole list again from the api and hands it to the view, all
 * in the view's lifecycle scope. A refresh and a normal load differ only in which indicator they
 * show, and both indicators are hidden on success.
 */
package com.priravik.driver.feature.autoassignfilters.filterslist

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.priravik.driver.domain.model.AutoAssignFilter
import com.priravik.driver.feature.autoassignfilters.data.AutoAssignApi
import com.priravik.driver.feature.autoassignfilters.data.AutoAssignOffException
import kotlinx.coroutines.launch

interface FiltersListView {
    fun updateData(filters: List<AutoAssignFilter>)
    fun showProgress(isVisible: Boolean)
    fun showRefreshing(isRefreshing: Boolean)
    fun showError(e: Exception)
    /** Auto-assign is off: [result] says why, and the screen leaves. */
    fun onNavigateBack(result: String?)
}

/** Loads the driver's filters and removes one. */
class FiltersListViewModel(private val view: FiltersListView, private val api: AutoAssignApi) {
    private var filters: List<AutoAssignFilter> = emptyList()

    fun onViewCreated(isRefresh: Boolean) = work(isRefresh) { }

    /**
     * index points into the list last handed to updateData, and the list is loaded again after the
     * removal.
     */
    fun onRemoveFilter(index: Int) = work(false) { api.remove(filters[index].id) }

    private fun work(isRefresh: Boolean, action: suspend () -> Unit) {
        if (isRefresh) view.showRefreshing(true) else view.showProgress(true)
        (view as LifecycleOwner).lifecycleScope.launch {
            try {
                action()
                filters = api.filters()
                view.showRefreshing(false)
                view.showProgress(false)
                view.updateData(filters)
            } catch (e: AutoAssignOffException) {
                view.onNavigateBack(e.message)
            } catch (e: Exception) {
                view.showError(e)
            }
        }
    }
}
