package extensions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import api.ApiException
import com.priravik.driver.R
import java.io.IOException

/** The screen helpers of the newer screens, as Java calls them. */
object ActivityExt {
    @JvmStatic
    fun <T : Any> setContentBinding(activity: Activity, inflate: (LayoutInflater) -> T, fitSystemWindows: Boolean): T? =
        activity.bindContentView(inflate, fitSystemWindows)

    @JvmStatic
    fun showMessage(activity: Activity, text: CharSequence?) = activity.showMessage(text)
}

object ContextExt {
    /** The text to show for a failure: the server's reason, or the connection's; null for none. */
    @JvmStatic
    fun getErrorMessage(context: Context, e: Exception?): String? = when (e) {
        null -> null
        is ApiException -> e.message ?: context.getString(R.string.base_unknown_error)
        is IOException -> context.getString(R.string.network_error_message)
        else -> e.message ?: context.getString(R.string.base_unknown_error)
    }

    /** Opens the link [target] (a page, a phone number, a link of the app); [onError] hears why it couldn't. */
    @JvmStatic
    fun open(context: Context, target: String, onError: (Throwable) -> Unit) {
        try {
            context.startActivity(Intent(if (target.startsWith("tel:")) Intent.ACTION_DIAL else Intent.ACTION_VIEW, Uri.parse(target)))
        } catch (e: ActivityNotFoundException) {
            onError(e)
        }
    }
}

object ToolbarExt {
    /** Titles the toolbar and shows its back arrow, which runs [onBack]. */
    @JvmStatic
    fun setup(toolbar: Toolbar, @StringRes title: Int, onBack: () -> Unit) {
        toolbar.setTitle(title)
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        toolbar.setNavigationOnClickListener { onBack() }
    }
}
