/*
 * Drives one ObjectAnimator that scales the view on both axes together. startAnimation does
 * nothing while a pulse is running. stopAnimation cancels the pulse and restores normal size, even
 * if no pulse was started.
 */
package com.priravik.driver.widgets

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.View

/** Pulses the place icon between [minScale] and [maxScale] while an address is looked up. */
class PlaceIconPulse(private val view: View, private val minScale: Float, private val maxScale: Float, private val duration: Int) {
    private var animator: ObjectAnimator? = null

    val isRunning: Boolean get() = animator?.isRunning == true

    fun startAnimation() {
        if (isRunning) return
        animator = ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat(View.SCALE_X, minScale, maxScale),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, minScale, maxScale),
        ).apply {
            // Each leg takes half of duration, so one grow-and-shrink cycle lasts the full
            // duration. For example, 1000 gives 500 ms each way.
            duration = this@PlaceIconPulse.duration.toLong() / 2
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            start()
        }
    }

    fun stopAnimation() {
        animator?.cancel()
        animator = null
        // Cancelling leaves the view at its mid-pulse scale, so the scale is set back to 1 here.
        view.scaleX = 1f
        view.scaleY = 1f
    }
}
