/*
 * Shows the driver's auto-assign filters so they can be reordered and removed, and sends the new
 * order to the view model when the save button is pressed. The layout is set in onCreate, and the
 * list, save button and first load are wired in onPostCreate. The view model reports back through
 * updateData, showProgress and showError. A confirmed removal is remembered in filtersChanged, so
 * going back returns RESULT_OK to the caller.
 */
package com.priravik.driver.feature.autoassignfilters.editfilterslist

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.priravik.R
import com.priravik.driver.common.ui.DividerItemDecoration
import com.priravik.driver.domain.model.AutoAssignFilter
import com.priravik.driver.errors.UserVisibleException
import com.priravik.driver.extensions.showSnackbar
import com.priravik.driver.feature.dialog.Dialog
import com.priravik.driver.ui.activities.BaseActivity
import com.priravik.driver.util.onClick
import com.priravik.driver.util.openDashboard
import com.priravik.driver.util.startActivityForResult
import com.priravik.driver.widget.adapter.ItemAdapter
import com.priravik.driver.widget.config.AdapterConfig
import com.priravik.driver.widget.holder.AutoAssignFilterEditHolder
import com.priravik.driver.widget.holder.AutoAssignFilterHolder
import android.view.View
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class EditFiltersListActivity : BaseActivity(), EditFiltersListView {

    /**
     * Koin builds the view model with this activity as its parameter.
     */
    private val viewModel: EditFiltersListViewModel by inject {
        parametersOf(this@EditFiltersListActivity)
    }

    /**
     * Set only by a confirmed removal and read in onBackPressed; saving the order alone leaves it
     * false.
     */
    private var filtersChanged = false

    private val rvFilters by lazy { findViewById<RecyclerView>(R.id.rvFilters) }
    private val btnSaveOrder by lazy { findViewById<View>(R.id.btnSaveOrder) }

    /**
     * Rows cannot be selected and swipe is off, so dragging to reorder is the only gesture besides
     * the buttons inside a row.
     */
    private val adapter = ItemAdapter<AutoAssignFilter, AutoAssignFilterEditHolder>().apply {
        setViewHolderFactory(AutoAssignFilterEditHolder.Factory)
        setOnItemClickListener {
            // The holder's tag must be a Pair of action and item index, or this cast fails at
            // runtime. Only the remove button's Delete leads to the removal dialog.
            @Suppress("UNCHECKED_CAST")
            val tag = it.tag as Pair<AutoAssignFilterHolder.ItemAction, Int>

            if (tag.first == AutoAssignFilterHolder.ItemAction.Delete) confirmRemoveFilter(tag)
        }
        setConfig(AdapterConfig.Unselectable)
        setEnableItemSwipe(false)
    }

    companion object {
        fun open(activity: Activity) {
            // FiltersListActivity reloads its list when a result with request code 2 comes back as
            // RESULT_OK.
            activity.startActivityForResult<EditFiltersListActivity>(2)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentLayout(R.layout.activity_edit_filters_list)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Runs after onCreate has set the layout, so the lazy findViewById lookups resolve against
        // it.
        setupRecyclerView()

        btnSaveOrder.onClick {
            // The adapter's items are in their current order, including any rows the user has
            // dragged; if the adapter has no items, nothing is sent.
            adapter.items?.let { viewModel.onSaveOrder(it) }
        }

        toolbarHelper?.setTitle(getString(R.string.auto_assign_filters_order_title))

        viewModel.onViewCreated()
    }

    private fun setupRecyclerView(): RecyclerView {
        return rvFilters.apply {
            adapter = this@EditFiltersListActivity.adapter

            addItemDecoration(
                DividerItemDecoration(
                    context,
                    R.drawable.divider_flat,
                    2
                )
            )
        }
    }

    private fun confirmRemoveFilter(item: Pair<AutoAssignFilterHolder.ItemAction, Int>) {
        // The index is taken when the row is clicked and is passed to the view model unchanged
        // once the dialog is confirmed.
        val index = item.second

        Dialog.Builder(this).apply {
            setTitle(R.string.ConfirmAction)
            setMessage(R.string.auto_assign_filters_remove_message)
            setPositiveButton(R.string.Yes)
            setOnPositiveClickListener {
                // Marked before the view model call, so a removal that then fails still makes
                // onBackPressed report RESULT_OK.
                filtersChanged = true
                viewModel.onRemoveFilter(index)
            }
            setNegativeButton(R.string.Cancel)
        }.show()
    }

    override fun showProgress(isVisible: Boolean) {
        setWaitIndicatorVisible(isVisible)
    }

    override fun updateData(filters: List<AutoAssignFilter>) {
        // The adapter works on its own mutable copy, so moving rows does not change the list the
        // view model passed in.
        adapter.items = filters.toMutableList()
        // Reordering makes sense only with more than one filter
        adapter.setEnableItemMove((adapter.items?.size ?: 0) > 1)
    }

    override fun showError(e: Exception) {
        showProgress(false)

        // An HTML-formatted UserVisibleException, or one with an empty or null message, goes to
        // the base handling instead of a snackbar.
        val visibleException = (e as? UserVisibleException)
            ?.takeUnless {
                it.isAsHtml
            }

        val message = visibleException?.message
            ?.takeIf {
                it.isNotEmpty()
            }

        if (message != null) {
            btnSaveOrder.showSnackbar(message)
        } else {
            super.showError(e)
        }
    }

    override fun onNavigateBack() {
        // Up navigation goes to the dashboard rather than back to the calling screen.
        openDashboard()
    }

    override fun onBackPressed() {
        if (filtersChanged) {
            setResult(Activity.RESULT_OK)
        }
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 1 with RESULT_OK reloads the list by running the same call as the first
        // load.
        when (requestCode) {
            1 -> {
                if (resultCode == Activity.RESULT_OK) {
                    viewModel.onViewCreated()
                }
            }
        }
    }
}
