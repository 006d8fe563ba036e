package dialogs

import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.priravik.driver.feature.dialog.builder.AlertDialogBuilder

/**
 * The app's message dialog: a title, a message or a custom view, a positive button and, when one
 * is set, a negative button.
 */
open class AppDialog protected constructor() {
    open class Builder(context: Context) {
        private val builder = AlertDialogBuilder(context).setPositiveButton(android.R.string.ok)

        fun title(@StringRes text: Int) = apply { builder.setTitle(text) }

        fun title(text: CharSequence?) = apply { builder.setTitle(text) }

        fun setTitle(@StringRes text: Int) = title(text)

        fun titleRes(@StringRes text: Int) = title(text)

        fun message(@StringRes text: Int) = apply { builder.setMessage(text) }

        fun message(text: CharSequence?) = apply { builder.setMessage(text) }

        fun setMessage(text: CharSequence?) = message(text)

        fun setCustomView(view: View) = apply { builder.setView(view) }

        fun view(view: View) = setCustomView(view)

        fun setCancelable(cancelable: Boolean) = apply { builder.setCancelable(cancelable) }

        fun cancelable(cancelable: Boolean) = setCancelable(cancelable)

        fun positiveButton(@StringRes text: Int) = apply { builder.setPositiveButton(text) }

        fun setPositiveButton(@StringRes text: Int) = positiveButton(text)

        fun onPositiveClick(action: () -> Unit) = apply { builder.setOnPositiveClick(action) }

        fun onPositive(action: () -> Unit) = onPositiveClick(action)

        fun negativeButton(@StringRes text: Int) = apply { builder.setNegativeButton(text) }

        fun onNegativeClick(action: () -> Unit) = apply { builder.setOnNegativeClick(action) }

        fun onNegative(action: () -> Unit) = onNegativeClick(action)

        fun show(): AlertDialog = builder.build().also { it.show() }

        /** Shows the dialog and hands it back, for a custom view whose own buttons dismiss it. */
        fun build(): AlertDialog = show()

        fun present(): AlertDialog = show()
    }
}

/** Disables (or enables again) the dialog's positive button. */
fun AlertDialog.setPositiveDisabled(disabled: Boolean) {
    getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = !disabled
}
