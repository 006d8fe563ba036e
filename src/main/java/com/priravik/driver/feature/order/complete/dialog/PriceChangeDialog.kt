/*
 * Builds an alert dialog titled with the raised-price text that lists the change types by title,
 * and hands the tapped type's id to the listener as the dialog closes. setContent and
 * setOnChangeTypeSelected must run before the dialog is created, because onCreateDialog is the
 * only place that reads them.
 */
package com.priravik.driver.feature.order.complete.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.priravik.driver.R
import com.priravik.remote.dto.SimpleListItem

/** Asks why the price is raised: the raise, and the change types to pick one from (its id goes back). */
class PriceChangeDialog : DialogFragment() {
    private var message: String = ""
    private var types: List<SimpleListItem> = emptyList()
    private var onSelected: (String) -> Unit = {}

    fun setContent(message: String, types: List<SimpleListItem>) {
        this.message = message
        this.types = types
    }

    fun setOnChangeTypeSelected(listener: (String) -> Unit) {
        onSelected = listener
    }

    /**
     * A type with a null title shows as an empty row, and one with a null id sends back an empty
     * string.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setTitle(getString(R.string.complete_price_raised, message))
            .setItems(types.map { it.title.orEmpty() }.toTypedArray()) { _, which -> onSelected(types[which].id.orEmpty()) }
            .setNegativeButton(R.string.Cancel, null).create()
}
