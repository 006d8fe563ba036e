package helpers

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.priravik.driver.R
import com.priravik.driver.common.ui.MessageHelper

object ToastHelper {
    fun show(context: Context, text: CharSequence?) = MessageHelper.show(context, text, false)
}

object ContextHelper {
    /** Shows the error [message]; without one, [fallback] tells of the failure. */
    fun showError(context: Context, message: String?, fallback: () -> Unit) =
        if (message.isNullOrBlank()) fallback() else MessageHelper.showError(context, message, false)

    /** The intent that opens [destination] (a page or a deep link). */
    fun build(context: Context, destination: String): Intent = Intent(Intent.ACTION_VIEW, Uri.parse(destination))
}

object FragmentHelper {
    fun show(fragment: Fragment, text: String) = MessageHelper.show(fragment.context, text, false)

    /** Starts [intent]; without an app for it, says the link can't be opened. */
    fun show(fragment: Fragment, intent: Intent) {
        runCatching { fragment.startActivity(intent) }.onFailure { show(fragment, fragment.getString(R.string.link_open_error)) }
    }
}

object ToolbarHelper {
    fun setup(toolbar: Toolbar, @StringRes title: Int, onBack: () -> Unit) {
        toolbar.setTitle(title)
        toolbar.navigationIcon = ContextCompat.getDrawable(toolbar.context, R.drawable.ic_action_back)
        toolbar.setNavigationOnClickListener { onBack() }
    }
}
