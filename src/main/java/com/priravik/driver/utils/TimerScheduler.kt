package com.priravik.driver.utils

import com.priravik.driver.util.TimerHelper
import java.util.TimerTask

/** The screens' timer ([TimerHelper]) under the name the map tab uses. */
object TimerScheduler {
    @JvmStatic
    fun schedule(task: TimerTask, delay: Long, period: Long) = TimerHelper.schedule(task, delay, period)

    @JvmStatic
    fun purge() = TimerHelper.purge()
}
