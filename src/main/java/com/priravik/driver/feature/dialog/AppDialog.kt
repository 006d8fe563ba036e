package com.priravik.driver.feature.dialog

import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/** A shown app dialog whose controls (the positive button) can be disabled. */
class AppDialog(alertDialog: AlertDialog) : Dialog(alertDialog) {

    fun changeControlsState(disabled: Boolean) = setPositiveButtonDisabled(disabled)

    /** The app's dialog builder under these short setter names. */
    class Builder(context: Context) {
        private val builder = com.priravik.driver.feature.dialog.builder.AlertDialogBuilder(context)
        private var cancelOnTouchOutside = false

        fun title(@StringRes title: Int) = apply { builder.setTitle(title) }

        fun text(@StringRes text: Int) = apply { builder.setMessage(text) }

        fun plainText(text: CharSequence) = apply { builder.setMessage(text) }

        fun attachView(view: View) = apply { builder.setView(view) }

        fun positive(@StringRes text: Int) = apply { builder.setPositiveButton(text) }

        fun negative(@StringRes text: Int) = apply { builder.setNegativeButton(text) }

        fun onPositive(action: () -> Unit) = apply { builder.setOnPositiveClick(action) }

        fun cancelOnTouchOutside(cancel: Boolean) = apply { cancelOnTouchOutside = cancel }

        fun items(items: List<CharSequence>) = apply { builder.setItems(items) }

        /** Runs with the clicked row's view, whose tag is the row's index. */
        fun onItemClick(listener: View.OnClickListener) = apply { builder.setItemClickListener(listener) }

        fun show(): AppDialog {
            val dialog = builder.build()
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside)
            dialog.show()
            return AppDialog(dialog)
        }

        fun showList(): AppDialog = show()
    }

    /** The app's dialog builder under this name. */
    class AlertDialogBuilder(context: Context) : com.priravik.driver.feature.dialog.builder.AlertDialogBuilder(context)
}
