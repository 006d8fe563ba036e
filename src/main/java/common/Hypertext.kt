package common

import android.content.Context
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import dialogs.AppDialog
import extensions.showToast
import helpers.ToolbarHelper

/** Titles the toolbar and gives it a back button that runs [onBackClick]. */
fun Toolbar.init(@StringRes title: Int, onBackClick: () -> Unit) = ToolbarHelper.setup(this, title, onBackClick)

/** Opens [url] in a browser, or says it can't. */
fun Context.openUrl(url: String) = utils.openUrl(this, url) { showToast(getString(com.priravik.driver.R.string.error_open_link)) }

/** [text] with its HTML marks (links...) applied; null for no text. */
fun Context.toHypertextString(text: String?): CharSequence? =
    text?.takeIf { it.isNotBlank() }?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_COMPACT) }

/** Shows [text] in a message whose links open. */
fun Fragment.handleHypertext(text: CharSequence) {
    AppDialog.Builder(requireContext()).message(text).show().findViewById<TextView>(android.R.id.message)?.movementMethod =
        LinkMovementMethod.getInstance()
}
