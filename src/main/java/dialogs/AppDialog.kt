package dialogs

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/** The app's message dialog: a title, a message and one button. */
class AppDialog private constructor() {
    class Builder(context: Context) {
        private val builder = AlertDialog.Builder(context)
        private var positiveText = android.R.string.ok
        private var onPositiveClick: () -> Unit = {}

        fun title(@StringRes text: Int) = apply { builder.setTitle(text) }

        fun message(@StringRes text: Int) = apply { builder.setMessage(text) }

        fun positiveButton(@StringRes text: Int) = apply { positiveText = text }

        fun onPositiveClick(action: () -> Unit) = apply { onPositiveClick = action }

        fun show(): AlertDialog = builder.setPositiveButton(positiveText) { _, _ -> onPositiveClick() }.show()
    }
}
