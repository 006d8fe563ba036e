package com.priravik.driver.util

import android.content.Intent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

/** The int extra, or null when the intent has none. */
fun Intent.getExtraInt(name: String): Int? = if (hasExtra(name)) getIntExtra(name, 0) else null

/** The id as a number; null for one that isn't. */
val String?.longId: Long? get() = this?.toLongOrNull()

/** Launches [block]; a failure is logged instead of ending the scope. */
fun CoroutineScope.launchJob(block: suspend CoroutineScope.() -> Unit): Job = launch {
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Timber.w(e)
    }
}
