package com.priravik.driver.util

import android.view.MotionEvent
import android.view.View

/** Touch feedback of the app's icon buttons. */
object ViewEffects {
    /** The view dims while it is pressed. */
    @JvmStatic
    fun applyClickEffect(view: View) {
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> v.alpha = 0.5f
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1f
            }
            false
        }
    }
}
