package ru.priravik.tools

import support.ui.util.UiExecutor

/** Runs code on the main (UI) thread: [UiExecutor] under the name these callers use. */
object UiThread {
    @JvmStatic
    fun post(action: Runnable) = UiExecutor.post(action)

    @JvmStatic
    fun postDelayed(action: Runnable, delayMillis: Long) = UiExecutor.postDelayed(action, delayMillis)
}
