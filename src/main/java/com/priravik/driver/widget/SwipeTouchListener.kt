/*
 * Passes a view's touches to a gesture detector, which calls the left or right action on a long
 * enough horizontal fling.
 */
package com.priravik.driver.widget

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/** Tells horizontal swipes over a view: left or right. Taps go on to the view's click listener. */
class SwipeTouchListener(context: Context) : View.OnTouchListener {
    private var left: () -> Unit = {}
    private var right: () -> Unit = {}

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // The detector drops the gesture unless the down event is claimed.
        override fun onDown(e: MotionEvent) = true

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val dx = e2.x - (e1?.x ?: return false)
            // A fling under 100 px or more vertical than horizontal is ignored. For example, dx
            // 150 with dy 40 counts, but dx 80 does not.
            if (abs(dx) < DISTANCE || abs(dx) < abs(e2.y - e1.y)) return false
            if (dx > 0) right() else left()
            return true
        }
    })

    fun onSwipeLeft(action: () -> Unit) {
        left = action
    }

    fun onSwipeRight(action: () -> Unit) {
        right = action
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Down and up are never consumed, so the view still gets its clicks.
        if (detector.onTouchEvent(event)) return event.action != MotionEvent.ACTION_DOWN && event.action != MotionEvent.ACTION_UP
        return false
    }

    private companion object {
        const val DISTANCE = 100
    }
}
