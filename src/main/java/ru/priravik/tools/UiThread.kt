package ru.priravik.tools

import android.os.Handler
import android.os.Looper

/** Runs code on the main (UI) thread. */
object UiThread {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun post(action: Runnable) {
        handler.post(action)
    }

    @JvmStatic
    fun postDelayed(action: Runnable, delayMillis: Long) {
        handler.postDelayed(action, delayMillis)
    }
}
