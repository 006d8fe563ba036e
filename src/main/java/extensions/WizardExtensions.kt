package extensions

import android.app.Activity
import android.util.TypedValue
import androidx.annotation.AttrRes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

/** Launches [block]; a failure in it is logged instead of crashing the app. */
fun CoroutineScope.launchSafe(block: suspend CoroutineScope.() -> Unit): Job = launch {
    try {
        block()
    } catch (e: kotlinx.coroutines.CancellationException) {
        throw e
    } catch (e: Exception) {
        Timber.e(e)
    }
}

/** The value the screen's theme gives [attr]. */
fun Activity.resolveAttribute(@AttrRes attr: Int): TypedValue = TypedValue().also { theme.resolveAttribute(attr, it, true) }
