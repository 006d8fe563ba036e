package dialogs

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.priravik.driver.ui.activities.BaseActivity

/** A yes/no question; the positive answer runs its action. */
object ConfirmDialog {
    class Builder(private val host: BaseActivity) {
        private val builder = AlertDialog.Builder(host)
        private var onPositive: () -> Unit = {}

        fun title(@StringRes text: Int) = apply { builder.setTitle(text) }

        fun message(@StringRes text: Int) = apply { builder.setMessage(text) }

        fun positiveButton(@StringRes text: Int) = apply { builder.setPositiveButton(text) { _, _ -> onPositive() } }

        fun onPositive(action: () -> Unit) = apply { onPositive = action }

        fun negativeButton(@StringRes text: Int) = apply { builder.setNegativeButton(text, null) }

        /** Shows the dialog; [host] keeps it, so it goes with the screen. */
        fun show(host: BaseActivity): AlertDialog = builder.show().also { host.trackDialog(it) }
    }
}
