package com.priravik.driver.feature.dialog

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/** A shown app dialog (see [com.priravik.driver.feature.dialog.builder.AlertDialogBuilder]). */
open class Dialog(protected val alertDialog: AlertDialog) {

    fun dismiss() = alertDialog.dismiss()

    fun isShowing(): Boolean = alertDialog.isShowing

    /** Greys out the positive button, as while the input it confirms is empty. */
    fun setPositiveButtonDisabled(disabled: Boolean) {
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = !disabled
    }

    /** The app's dialog builder under this name. */
    class Builder(context: Context) : com.priravik.driver.feature.dialog.builder.AlertDialogBuilder(context)

    /** The app's dialog builder under this name. */
    class AlertDialogBuilder(context: Context) : com.priravik.driver.feature.dialog.builder.AlertDialogBuilder(context)
}
