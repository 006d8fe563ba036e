package com.priravik.driver.util

import java.util.TimerTask

/** The screens' timer ([TimerHelper]) under the name the map screen uses; [stop] stops every task. */
object TaskScheduler {
    @JvmStatic
    fun schedule(task: TimerTask, delay: Long, period: Long) = TimerHelper.schedule(task, delay, period)

    @JvmStatic
    fun stop() = TimerHelper.cancelAll()
}
