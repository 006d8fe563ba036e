/*
 * Shows a caller-supplied actions adapter in a vertical recycler inside a bottom sheet. setItems
 * must run before the view is created, because onCreateView reads the stored adapter. setItems
 * also hooks the adapter's done callback to close the sheet.
 */
package com.priravik.driver.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.priravik.driver.common.adapters.ActionsAdapter

/** A bottom sheet with a list of actions; a tap on one closes it. */
class ActionsBottomSheet : BottomSheetDialogFragment() {
    private var adapter: ActionsAdapter? = null

    fun setItems(adapter: ActionsAdapter) {
        this.adapter = adapter
        // Dismissing while allowing state loss avoids a failure when an action finishes after the
        // state has been saved.
        adapter.onActionDone = { dismissAllowingStateLoss() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            // Null if setItems was never called, which leaves the list empty.
            adapter = this@ActionsBottomSheet.adapter
        }

    companion object {
        const val TAG = "ActionsBottomSheet"
    }
}
