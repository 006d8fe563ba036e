package com.priravik.driver.extensions

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.priravik.driver.util.ViewUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun View.isVisible(): Boolean = visibility == View.VISIBLE

/** Runs [action] with the new text after each change. */
fun EditText.onTextChanged(action: (String) -> Unit) = addTextChangedListener(object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = action(s?.toString().orEmpty())
    override fun afterTextChanged(s: Editable?) = Unit
})

/** Shows the text, or hides the view for a null or blank one. */
fun TextView.setTextOrHide(text: CharSequence?) {
    this.text = text
    visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
}

fun View.showKeyboard() = ViewUtils.showKeyboard(this)

/** Launches [block]; a failure other than cancellation is recorded instead of crashing the screen. */
fun CoroutineScope.safeLaunch(block: suspend CoroutineScope.() -> Unit): Job = launch {
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        FirebaseCrashlytics.getInstance().recordException(e)
    }
}

/** Closes the screen with RESULT_OK and the extras (String, Long, Int or Boolean values). */
fun Activity.finishWithResult(vararg extras: Pair<String, Any>) {
    val data = Intent()
    for ((key, value) in extras) when (value) {
        is String -> data.putExtra(key, value)
        is Long -> data.putExtra(key, value)
        is Int -> data.putExtra(key, value)
        is Boolean -> data.putExtra(key, value)
    }
    setResult(Activity.RESULT_OK, data)
    finish()
}
