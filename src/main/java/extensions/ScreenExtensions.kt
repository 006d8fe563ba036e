package extensions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.priravik.driver.R
import utils.openUrl

/** Titles the toolbar and gives it a back arrow that runs [onBack]. */
fun Toolbar.setupWithBackArrow(title: String, onBack: () -> Unit) {
    this.title = title
    navigationIcon = ContextCompat.getDrawable(context, R.drawable.ic_action_back)
    setNavigationOnClickListener { onBack() }
}

fun Toolbar.setupWithBackAction(title: String, onBack: () -> Unit) = setupWithBackArrow(title, onBack)

/** The intent that opens [link] (a web page or a deep link) in the app that handles it. */
fun Context.createRedirectIntent(link: String): Intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))

/** Starts [intent]; without an app to open it, says so. */
fun Fragment.launchIntent(intent: Intent) {
    runCatching { startActivity(intent) }.onFailure { showToast(getString(R.string.link_open_error)) }
}

/** Opens [url] in the app's browser, [onError] when no app can. */
fun Context.openUrlInternal(url: String, onError: () -> Unit) = openUrl(this, url, onError)

/** A server's refusal as the driver reads it: its reason, or the generic failure. */
fun Context.formatApiException(text: String?): String = text?.takeIf { it.isNotBlank() } ?: getString(R.string.request_failed)

/** Puts [text] on the clipboard. */
fun Context.copyToClipboard(text: String) =
    getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText(text, text))
