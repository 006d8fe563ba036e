/*
 * Declares the Koin factories of the auto-assign filter screens. Each screen passes itself as a
 * parameter, and the edit screen also passes a filter id and a read-only flag. The list and edit
 * models get an AutoAssignApi through get(). Because these are factories, each lookup builds a new
 * object.
 */
package com.priravik.driver.feature.autoassignfilters

import com.priravik.driver.feature.autoassignfilters.data.AutoAssignApi
import com.priravik.driver.feature.autoassignfilters.editfilter.EditFilterPresenter
import com.priravik.driver.feature.autoassignfilters.editfilter.EditFilterView
import com.priravik.driver.feature.autoassignfilters.editfilterslist.EditFiltersListView
import com.priravik.driver.feature.autoassignfilters.editfilterslist.EditFiltersListViewModel
import com.priravik.driver.feature.autoassignfilters.filterslist.FiltersListView
import com.priravik.driver.feature.autoassignfilters.filterslist.FiltersListViewModel
import com.priravik.driver.feature.autoassignfilters.optionitems.SelectOptionItemsView
import com.priravik.driver.feature.autoassignfilters.optionitems.SelectOptionItemsViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/** The auto-assign filter screens' models. */
val autoAssignModule = module {
    // Each model that asks for the API gets its own instance, built on the application context.
    factory { AutoAssignApi(androidContext()) }
    factory { (view: FiltersListView) -> FiltersListViewModel(view, get()) }
    factory { (view: EditFiltersListView) -> EditFiltersListViewModel(view, get()) }
    // Parameters are taken by position, so the caller must pass the view, the id and readOnly in
    // this order.
    factory { (view: EditFilterView, id: Int, readOnly: Boolean) -> EditFilterPresenter(view, id, readOnly, get()) }
    factory { (view: SelectOptionItemsView) -> SelectOptionItemsViewModel(view) }
}
