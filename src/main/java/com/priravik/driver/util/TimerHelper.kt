package com.priravik.driver.util

import java.util.Timer
import java.util.TimerTask

/**
 * One background timer for the screens' periodic tasks. [cancelAll] stops the timer with every
 * task on it; the next [schedule] starts a new one.
 */
object TimerHelper {
    private var timer: Timer? = null

    @JvmStatic
    @Synchronized
    fun schedule(task: TimerTask, delay: Long, period: Long) {
        val current = timer ?: Timer("TimerHelper", true).also { timer = it }
        current.schedule(task, delay, period)
    }

    /** Drops cancelled tasks from the timer. */
    @JvmStatic
    @Synchronized
    fun purge() {
        timer?.purge()
    }

    @JvmStatic
    @Synchronized
    fun cancelAll() {
        timer?.cancel()
        timer = null
    }
}
