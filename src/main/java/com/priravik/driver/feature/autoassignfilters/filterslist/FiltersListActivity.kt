/*
 * Lists the driver's auto-assign filters and routes each row action: View opens EditFilterActivity
 * read-only, Edit opens it for changes, and Delete asks the view model to remove the filter. A
 * floating button creates a new filter, and a toolbar item opens EditFiltersListActivity to change
 * the order. The initial load, pull-to-refresh and every RESULT_OK return on request code 1 or 2
 * all call viewModel.onViewCreated(isRefresh = true). The view model drives the screen through
 * updateData, showProgress, showRefreshing, showError and onNavigateBack.
 */
package com.priravik.driver.feature.autoassignfilters.filterslist

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.priravik.R
import com.priravik.driver.common.ui.DividerItemDecoration
import com.priravik.driver.common.ui.showMessage
import com.priravik.driver.domain.model.AutoAssignFilter
import com.priravik.driver.errors.UserVisibleException
import com.priravik.driver.extensions.showSnackbar
import com.priravik.driver.feature.autoassignfilters.editfilter.EditFilterActivity
import com.priravik.driver.feature.autoassignfilters.editfilterslist.EditFiltersListActivity
import com.priravik.driver.ui.activities.BaseActivity
import com.priravik.driver.util.hideAnimated
import com.priravik.driver.util.onClick
import com.priravik.driver.util.openDashboard
import com.priravik.driver.util.showAnimated
import com.priravik.driver.widget.adapter.ItemAdapter
import com.priravik.driver.widget.config.AdapterConfig
import com.priravik.driver.widget.holder.AutoAssignFilterHolder
import com.priravik.driver.widget.holder.AutoAssignFilterListHolder
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class FiltersListActivity : BaseActivity(), FiltersListView {

    /**
     * Koin builds the view model with this activity as its parameter.
     */
    private val viewModel: FiltersListViewModel by inject {
        parametersOf(this@FiltersListActivity)
    }

    companion object {
        @JvmStatic
        fun open(activity: Activity) {
            // Uses request code 2, which onActivityResult treats as a reason to reload.
            activity.startActivityForResult(
                Intent(activity, FiltersListActivity::class.java),
                2
            )
        }
    }

    /**
     * Lazy lookups, so the first access must come after setContentLayout in onCreate.
     */
    private val clRoot by lazy { findViewById<View>(R.id.clRoot) }
    private val srlRefresh by lazy { findViewById<SwipeRefreshLayout>(R.id.srlRefresh) }
    private val rvFilters by lazy { findViewById<RecyclerView>(R.id.rvFilters) }
    private val fabNewFilter by lazy { findViewById<FloatingActionButton>(R.id.fabNewFilter) }

    /**
     * The row holder stores a Pair of action and row index in the clicked view's tag.
     * handleItemAction uses that index to read from adapter.items.
     */
    private val adapter = ItemAdapter<AutoAssignFilter, AutoAssignFilterListHolder>().apply {
        setViewHolderFactory(AutoAssignFilterListHolder.Factory)
        setOnItemClickListener {
            @Suppress("UNCHECKED_CAST")
            val tag = it.tag as Pair<AutoAssignFilterHolder.ItemAction, Int>

            handleItemAction(tag)
        }
        setConfig(AdapterConfig.Unselectable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentLayout(R.layout.activity_filters_list)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // The setup runs in onPostCreate, after the layout exists, and finishes before the first
        // load is requested.
        setupToolbar()
        setupRecyclerView()
        setupFab()

        srlRefresh.setOnRefreshListener {
            viewModel.onViewCreated(isRefresh = true)
        }

        // The first load uses isRefresh = true, the same as a pull-to-refresh.
        viewModel.onViewCreated(isRefresh = true)
    }

    private fun setupToolbar() {
        toolbarHelper!!.apply {
            setTitle(getString(R.string.auto_assign_filters_title))
            inflateMenu(R.menu.menu_auto_assign_filters_list)
            // The edit item stays hidden until updateData receives more than one filter.
            setMenuItemVisible(R.id.action_edit, false)
            setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.action_edit -> {
                        EditFiltersListActivity.open(this@FiltersListActivity)
                    }
                }

                // Returning true marks every menu click as handled, including clicks on items
                // other than action_edit.
                true
            })

        }
    }

    private fun setupRecyclerView(): RecyclerView {
        return rvFilters.apply {
            adapter = this@FiltersListActivity.adapter

            addItemDecoration(
                DividerItemDecoration(
                    context,
                    R.drawable.divider_flat,
                    2
                )
            )
        }
    }

    private fun setupFab() {
        fabNewFilter.onClick {
            EditFilterActivity
                .start(
                    this@FiltersListActivity,
                    filterId = null
                )
        }

        // Hides the button while the list scrolls down and shows it again on scroll up. For
        // example, dy = 12 hides it, dy = -5 shows it, and dy = 0 leaves it as it is.
        rvFilters.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) {
                    fabNewFilter.hideAnimated()
                } else if (dy < 0) {
                    fabNewFilter.showAnimated()
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    private fun handleItemAction(item: Pair<AutoAssignFilterHolder.ItemAction, Int>) {
        val action = item.first
        val index = item.second

        when {
            // Delete goes straight to the view model, with no confirmation dialog on this screen.
            action == AutoAssignFilterHolder.ItemAction.Delete -> {
                viewModel.onRemoveFilter(index)
            }
            // View and Edit both read the id from adapter.items at the tagged index. The !! throws
            // if the adapter has no items.
            action == AutoAssignFilterHolder.ItemAction.View -> {
                EditFilterActivity
                    .start(
                        this@FiltersListActivity,
                        filterId = adapter.items!![index].id,
                        readOnly = true
                    )
            }
            action == AutoAssignFilterHolder.ItemAction.Edit -> {
                EditFilterActivity
                    .start(
                    this@FiltersListActivity,
                    filterId = adapter.items!![index].id
                )
            }
        }
    }

    override fun updateData(filters: List<AutoAssignFilter>) {
        // With one filter the reorder item is hidden, and with two or more it is shown.
        adapter.items = filters.toMutableList()
        // Reordering is offered only with more than one filter
        toolbarHelper?.setMenuItemVisible(R.id.action_edit, filters.size > 1)
    }

    override fun showProgress(isVisible: Boolean) {
        setWaitIndicatorVisible(isVisible)
    }

    override fun showError(e: Exception) {
        // The swipe spinner is stopped first, so a failed pull-to-refresh does not keep spinning.
        showRefreshing(false)
        showProgress(false)

        val visibleException = (e as? UserVisibleException)
            ?.takeUnless {
                it.isAsHtml
            }

        val message = visibleException?.message
            ?.takeIf {
                it.isNotEmpty()
            }

        if (message != null) {
            // Same rule as in the edit screen: only a non-HTML UserVisibleException with a
            // non-empty message becomes a snackbar, here anchored to the root view.
            clRoot.showSnackbar(message)
        } else {
            super.showError(e)
        }
    }

    override fun onNavigateBack(result: String?) {
        // A non-null result is shown as a message before the dashboard opens, and a null result
        // opens the dashboard alone.
        result?.let {
            showMessage(this@FiltersListActivity, it, false)
        }

        openDashboard()
    }

    override fun showRefreshing(isRefreshing: Boolean) {
        srlRefresh.isRefreshing = isRefreshing
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed returns are ignored, so the list reloads only after a RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            1,
                2 -> {
                    viewModel.onViewCreated(isRefresh = true)
            }
        }
    }
}
