package extensions

import android.app.Activity
import android.content.Context
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import coil.load
import lifecycle.repeatOnStarted as repeatWhileStarted
import androidx.fragment.app.Fragment
import timber.log.Timber
import utils.openUrl

/** Shows [text] in a short toast. */
fun Context.showToast(text: CharSequence?) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

@JvmName("showToastIn")
fun showToast(context: Context, text: CharSequence?) = context.showToast(text)

fun Fragment.showToast(text: CharSequence?) = requireContext().showToast(text)

/** Opens [url] in a browser; [onError] runs when no app can open it. */
fun Context.openLink(url: String, onError: () -> Unit) = openUrl(this, url, onError)

fun Fragment.openLink(url: String, onError: () -> Unit) = requireContext().openLink(url, onError)

/**
 * Inflates the screen's view binding with [inflate] and makes its root the content view, fitting
 * system windows or not; null (logged) when the layout can't be inflated.
 */
fun <T : Any> Activity.bindContentView(inflate: (LayoutInflater) -> T, fitSystemWindows: Boolean): T? {
    val binding = try {
        inflate(layoutInflater)
    } catch (e: InflateException) {
        Timber.e(e, "Can't inflate the content of %s", javaClass.simpleName)
        return null
    }
    // The bindings are written by hand; each holds its root view as `root`.
    val root = binding.javaClass.getMethod("getRoot").invoke(binding) as View
    root.fitsSystemWindows = fitSystemWindows
    setContentView(root)
    return binding
}

@JvmName("bindContentViewOf")
fun <T : Any> bindContentView(activity: Activity, inflate: (LayoutInflater) -> T, fitSystemWindows: Boolean): T? =
    activity.bindContentView(inflate, fitSystemWindows)

/** Shows [text] to the driver (see [com.priravik.driver.common.ui.MessageHelper]). */
fun Context.showMessage(text: CharSequence?) = com.priravik.driver.common.ui.MessageHelper.show(this, text, false)

fun doOnActivityCreated(context: Context, action: (android.app.Activity, android.os.Bundle?) -> Unit) =
    lifecycle.ActivityCallbacks.doOnActivityCreated(context, action)

fun androidx.fragment.app.Fragment.showMessage(text: CharSequence?) = requireContext().showMessage(text)

/** Titles the toolbar and gives it a back button that runs [onBack]. */
fun androidx.appcompat.widget.Toolbar.configure(@androidx.annotation.StringRes title: Int, onBack: () -> Unit) =
    helpers.ToolbarHelper.setup(this, title, onBack)

/** A failure as the driver reads it: its reason, or the generic failure. */
fun Context.getErrorMessage(error: Throwable): String = error.message ?: getString(com.priravik.driver.R.string.error_generic)

fun android.widget.ImageView.setTintColor(color: Int) {
    imageTintList = android.content.res.ColorStateList.valueOf(color)
}

fun android.widget.ImageView.setImageUrl(url: String) { load(url) }

fun androidx.lifecycle.LifecycleOwner.repeatOnStarted(block: suspend kotlinx.coroutines.CoroutineScope.() -> Unit) =
    repeatWhileStarted(block)
