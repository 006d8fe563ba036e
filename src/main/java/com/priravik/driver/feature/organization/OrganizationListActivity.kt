/*
 * Shows the user's organizations in a list and lets the user reorder them in a priority mode,
 * which is saved through OrganizationPresenter. The presenter loads data on every resume and
 * answers through the OrganizationView callbacks, mainly showOrganizations, which fills the
 * ItemAdapter and refreshes the toolbar and decoration. Priority mode is held in priorityMode.
 * While it is on, the on-screen order is written to the saved state and read back into orderedIds,
 * so the next reload keeps the user's order.
 */
package com.priravik.driver.feature.organization

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.priravik.R
import com.priravik.driver.core.ui.DividerItemDecoration
import com.priravik.driver.core.ui.MessageHelper
import com.priravik.driver.domain.model.Organization
import com.priravik.driver.feature.dialog.Dialog
import com.priravik.driver.ui.activities.BaseActivity
import com.priravik.driver.util.hide
import com.priravik.driver.util.launchActivity
import com.priravik.driver.util.show
import com.priravik.driver.widget.adapter.ItemAdapter
import com.priravik.driver.widget.item.OrganizationItemDelegate
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class OrganizationListActivity : BaseActivity(), OrganizationView {

    /**
     * These getters call findViewById on every access, so they only work after setContentLayout
     * has run in onCreate.
     */
    private val list get() = findViewById<RecyclerView>(R.id.list)
    private val divider get() = findViewById<View>(R.id.divider)
    private val save get() = findViewById<Button>(R.id.save)

    /**
     * This is true while the list is in priority mode. It is set only by enterPriorityMode and
     * exitPriorityMode, and by the saved-state restore in onCreate.
     */
    private var priorityMode = false
    /**
     * This holds the ids in the order the user set. showOrganizations uses it once and then clears
     * it.
     */
    private val orderedIds = mutableListOf<Long>()

    /**
     * The popup anchors to the view passed in. Returning false for other item ids lets the menu
     * handle them itself.
     */
    private fun showMoreMenu(anchor: View) {
        PopupMenu(this, anchor, Gravity.CENTER, 0, R.style.PopupMenuMoreCentralized).apply {
            inflate(R.menu.popup_organization_list)
            setOnMenuItemClickListener {
                when(it.itemId){
                    R.id.action_priority -> {
                        enterPriorityMode()
                        return@setOnMenuItemClickListener true
                    }

                    R.id.action_request -> {
                        confirmRequestToAll()
                        return@setOnMenuItemClickListener true
                    }
                }
                return@setOnMenuItemClickListener false
            }
        }.show()
    }

    /**
     * This reverses enterPriorityMode. It hides the Save button and divider, shows the overflow
     * action again and clears the flag.
     */
    private fun exitPriorityMode() {
        toolbar?.menu?.findItem(R.id.action_cancel)?.isVisible = false
        toolbar?.menu?.findItem(R.id.action_menu)?.isVisible = true
        list.removeItemDecoration(decoration)
        adapter.setPriorityMode(false)
        toolbarController?.setTitle(R.string.Organizations)
        divider.hide()
        save.hide()
        priorityMode = false
    }

    private fun enterPriorityMode() {
        toolbar?.menu?.findItem(R.id.action_menu)?.isVisible = false
        toolbar?.menu?.findItem(R.id.action_cancel)?.isVisible = true
        // The decoration is removed before it is added, so repeated calls from showOrganizations
        // never stack duplicate dividers.
        list.removeItemDecoration(decoration)
        list.addItemDecoration(decoration)
        adapter.setPriorityMode(true)
        toolbarController?.setTitle(R.string.Priority)
        divider.show()
        save.show()
        priorityMode = true
    }

    private fun confirmRequestToAll() {
        Dialog.AlertDialogBuilder(this).apply {
            setTitle(R.string.ConfirmAction)
            setMessage(R.string.actionRequestToAllMessage)
            setPositiveButton(R.string.AcceptCaps)
            setPositiveAction { presenter.requestToAll() }
            setNegativeButton(R.string.CancelCaps)
        }.show()
    }

    override fun showMessage(message: String) {
        MessageHelper.show(this, message, false)
    }

    /**
     * This reloads the list and leaves priority mode, so the user sees the normal view again after
     * a failed save.
     */
    override fun showErrorAndReset(msg: String) {
        presenter.loadOrganizations()
        exitPriorityMode()
        MessageHelper.show(this, msg, false)
        showProgress(false)
    }

    override fun showOrganizations(list: List<Organization>) {
        if(priorityMode){
            // Keep the order the user set while editing priorities
            val newList = mutableListOf<Organization>()
            // If nothing was restored from saved state, the order currently on screen becomes the
            // reference order for this reload.
            if(orderedIds.isEmpty()){
                orderedIds += adapter.items.orEmpty().map { it.id }
            }
            // Positions only grow and each pass adds at most one item, so each found organization
            // is effectively appended. For orderedIds [5,3,9] and a list holding 3, 9 and 7, id 5
            // is skipped, 3 goes to index 0 and 9 to index 1. Then 7 is appended, which gives
            // [3,9,7].
            orderedIds.forEachIndexed { position, id ->
                val org = list.find { it.id == id }
                // Organizations whose id is not in orderedIds are added after the others.
                if (org != null) newList.add(minOf(position, newList.size), org)
            }
            // The list is cleared so later reloads take the order currently on screen instead of a
            // stale restored one.
            orderedIds.clear()
            newList += list.filter { o -> newList.none { it.id == o.id } }
            adapter.setItems(newList)
        } else
        adapter.setItems(list.toMutableList())
        // With zero or one organization, only the title is reset. The priority controls keep
        // whatever state they had.
        if(list.size > 1) {
            if (priorityMode)
                enterPriorityMode()
            else
                exitPriorityMode()
        } else {
            toolbarController?.setTitle(R.string.Organizations)
        }
        showProgress(false)
    }

    /**
     * This gives the presenter the adapter's current items in their on-screen order, or an empty
     * list if the adapter has none yet.
     */
    override fun getOrganizations() = adapter.items ?: arrayListOf()

    override fun showException(e: Exception) {
        super.showException(e)
        showProgress(false)
    }

    private val adapter = ItemAdapter<Organization, OrganizationItemDelegate>()
    private val presenter: OrganizationPresenter by inject { parametersOf(this) }
    /**
     * This is lazy because the divider needs the activity as its Context, and it is only built on
     * first use in a mode change.
     */
    private val decoration: RecyclerView.ItemDecoration by lazy { DividerItemDecoration(this@OrganizationListActivity, R.drawable.divider_flat, LinearLayoutManager.VERTICAL) }

    override fun onBackPressed() {
        // The cancel action is visible only in priority mode, so Back leaves that mode before it
        // ever closes the screen.
        if (toolbar?.menu?.findItem(R.id.action_cancel)?.isVisible == true) {
            exitPriorityMode()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(!setContentLayout(R.layout.activity_organization_list)){
            finish()
            return
        }
        adapter.setDelegate(OrganizationItemDelegate.Default)
        adapter.setOnItemClickListener {
            val organization = it.tag as Organization
            OrganizationActivity.start(this, organization.id)
        }
        list.layoutManager = GridLayoutManager(this, 1)
        list.adapter = adapter
        save.setOnClickListener {
            showProgress(true)
            presenter.saveOrder()
        }
        // When the activity is recreated in priority mode, the saved order is loaded into
        // orderedIds and used by the first showOrganizations call.
        priorityMode = savedInstanceState?.getBoolean(EXTRA_IS_EDIT_PRIORITY, false)?: false
        if(priorityMode){
            orderedIds += savedInstanceState?.getLongArray(EXTRA_ORG_POSITION)?.toList() ?: listOf()
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        toolbarController?.let {
            it.inflateMenu(R.menu.menu_organization_list)
            it.setOnMenuItemClickListener {
                when {
                    it.itemId == R.id.action_menu -> {
                        // This takes the toolbar's last child as the anchor for the popup. It
                        // throws if the toolbar is null or has no children.
                        val overflowButton: View =
                            toolbar!!.getChildAt(toolbar!!.childCount - 1)!!
                        showMoreMenu(overflowButton)
                        return@setOnMenuItemClickListener true
                    }
                    it.itemId == R.id.action_cancel -> {
                        // Priority mode is left before the reload, so the reload takes the
                        // non-priority branch and drops the user's unsaved order.
                        exitPriorityMode()
                        presenter.loadOrganizations()
                        return@setOnMenuItemClickListener true
                    }
                    else -> return@setOnMenuItemClickListener false
                }
            }
        }
        // The progress indicator stays on until showOrganizations, showException or
        // showErrorAndReset turns it off.
        showProgress(true)
    }

    override fun onResume() {
        super.onResume()
        // The list is reloaded on every resume, for example after returning from
        // OrganizationActivity.
        presenter.loadOrganizations()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(EXTRA_IS_EDIT_PRIORITY, priorityMode)
        if(priorityMode) {
            // Only the ids are saved, in on-screen order. The organizations themselves come back
            // from the next load.
            outState.putLongArray(EXTRA_ORG_POSITION, adapter.items.orEmpty().map { it.id }.toLongArray())
        }
    }

    companion object Launcher {

        private const val EXTRA_IS_EDIT_PRIORITY = "extra_is_edit_priority"
        private const val EXTRA_ORG_POSITION = "extra_org_position"

        fun start(context: Context){
            context.launchActivity(OrganizationListActivity::class.java)
        }
    }
}
