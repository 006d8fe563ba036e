/*
 * Wraps a dialog made by the app's AlertDialogBuilder. The Builder forwards each setter, and build
 * wraps the result without showing it, so the caller decides when show runs.
 */
package com.priravik.driver.feature.dialog

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.priravik.driver.feature.dialog.builder.AlertDialogBuilder

/** A message dialog made by the app's dialog builder and shown when the screen asks. */
class MessageDialog(alertDialog: AlertDialog) : Dialog(alertDialog) {

    fun show() = alertDialog.show()

    class Builder(context: Context) {
        private val builder = AlertDialogBuilder(context)

        fun setMessage(@StringRes text: Int) = apply { builder.setMessage(text) }

        fun setPositiveText(@StringRes text: Int) = apply { builder.setPositiveText(text) }

        fun setNegativeText(@StringRes text: Int) = apply { builder.setNegativeText(text) }

        fun setOnPositiveClick(action: () -> Unit) = apply { builder.setOnPositiveClick(action) }

        fun setOnNegativeClick(action: () -> Unit) = apply { builder.setOnNegativeClick(action) }

        // Creates the AlertDialog now; nothing appears until show is called.
        fun build() = MessageDialog(builder.build())
    }
}
