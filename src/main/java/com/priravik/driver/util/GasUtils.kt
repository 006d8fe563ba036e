package com.priravik.driver.util

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.distinctUntilChanged
import com.priravik.driver.R
import com.priravik.driver.common.ui.MessageHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object CoroutineUtils {
    /** Launches [block] in [scope] (none without a scope); a failure is logged, not thrown. */
    fun safeLaunch(scope: CoroutineScope?, block: suspend CoroutineScope.() -> Unit): Job? = scope?.launch {
        try {
            block()
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            android.util.Log.w("CoroutineUtils", e)
        }
    }
}

object LiveDataUtils {
    /** Passes a value on only when it differs from the last one. */
    fun <T> distinct(data: LiveData<T>): LiveData<T> = data.distinctUntilChanged()
}

object ErrorHandler {
    /** Shows a failed call's message, or the unknown error without one. */
    fun show(context: Context, message: String?) =
        MessageHelper.show(context, message ?: context.getString(R.string.base_unknown_error), true)
}
