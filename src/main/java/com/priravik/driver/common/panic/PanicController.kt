package com.priravik.driver.common.panic

import android.os.SystemClock

/** The panic alarm's countdown: while it runs, the driver can't open orders. */
object PanicController {
    private var endsAt = 0L

    fun startTimer(millis: Long) {
        endsAt = SystemClock.elapsedRealtime() + millis
    }

    fun stopTimer() {
        endsAt = 0L
    }

    @JvmStatic
    fun isTimerStarted(): Boolean = SystemClock.elapsedRealtime() < endsAt
}
