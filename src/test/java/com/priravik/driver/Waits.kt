package com.priravik.driver

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Waits for [condition] while the app's main looper runs (its clock moved on by [step] each time)
 * and its requests answer on their own threads.
 */
fun waitFor(step: Duration = Duration.ZERO, condition: () -> Boolean) {
    repeat(750) {
        shadowOf(Looper.getMainLooper()).idleFor(step)
        if (condition()) return
        Thread.sleep(20)
    }
    fail("timed out")
}
