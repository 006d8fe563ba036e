package com.priravik.driver.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.graphics.Typeface
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.StringRes
import com.priravik.driver.ui.activities.MainActivity
import com.priravik.driver.extensions.onTextChanged as onText

fun View.onClick(action: (View) -> Unit) = setOnClickListener(action)

/** Fades the view out, then removes it (the new-item button while the list scrolls down). */
fun View.hideAnimated() {
    if (visibility != View.VISIBLE) return
    animate().alpha(0f).setDuration(150).withEndAction { visibility = View.GONE }
}

fun View.showAnimated() {
    if (visibility == View.VISIBLE && alpha == 1f) return
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(150)
}

/** Flashes the view to draw the eye to it. */
fun View.highlight() {
    animate().alpha(0.3f).setDuration(120).withEndAction { animate().alpha(1f).setDuration(120) }
}

fun EditText.onTextChanged(action: (String) -> Unit) = onText(action)

/** Back to the main screen (the dashboard), closing the screens above it. */
fun Activity.openDashboard() {
    startActivity(MainActivity.newIntent(this, null).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
    finish()
}

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int) =
    startActivityForResult(Intent(this, T::class.java), requestCode)

fun createIntent(context: Context, screen: Class<out Activity>, vararg extras: Pair<String, Any?>): Intent =
    ActivityLauncher.createIntent(context, screen, *extras)

@JvmName("createIntentOf")
fun createIntent(context: Context, screen: Class<out Activity>, extras: Array<Pair<String, Any?>>): Intent =
    ActivityLauncher.createIntent(context, screen, *extras)

/** Closes the screen without a result. */
fun Activity.closeScreen() = finish()

fun finishWithResult(activity: Activity, vararg extras: Pair<String, Any?>) {
    activity.setResult(Activity.RESULT_OK, ActivityLauncher.createIntent(activity, activity.javaClass, *extras))
    activity.finish()
}

fun Activity.hideSoftInput() {
    val view = currentFocus ?: return
    getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(view.windowToken, 0)
    view.clearFocus()
}

/**
 * The hint on how many items to choose: [minRes] with [min], [maxRes] with [max], or [minMaxRes]
 * with both, the numbers in bold.
 */
fun buildSpannedStringForLimitedInput(context: Context, min: String?, max: String?, @StringRes minRes: Int, @StringRes maxRes: Int, @StringRes minMaxRes: Int): CharSequence {
    val numbers = listOfNotNull(min, max)
    val text = when {
        min != null && max != null -> context.getString(minMaxRes, min, max)
        min != null -> context.getString(minRes, min)
        max != null -> context.getString(maxRes, max)
        else -> return ""
    }
    val spanned = SpannableStringBuilder(text)
    var from = 0
    for (n in numbers) {
        val at = text.indexOf(n, from).takeIf { it >= 0 } ?: continue
        spanned.setSpan(StyleSpan(Typeface.BOLD), at, at + n.length, 0)
        from = at + n.length
    }
    return spanned
}
