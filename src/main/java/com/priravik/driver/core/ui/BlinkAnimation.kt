/*
 * Pulses a view between full and 0.2 opacity, then removes it from layout; it runs only once
 * started on that view.
 */
package com.priravik.driver.core.ui

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

/** Blinks [view] three times, then hides it. */
class BlinkAnimation(view: View) : AlphaAnimation(1f, 0.2f) {
    init {
        duration = 330
        repeatMode = Animation.REVERSE
        // Six 330 ms legs in all, about 2 s, each one reversing the last.
        repeatCount = 5
        setAnimationListener(object : AnimationListener {
            override fun onAnimationStart(animation: Animation) = Unit
            override fun onAnimationRepeat(animation: Animation) = Unit
            override fun onAnimationEnd(animation: Animation) {
                view.visibility = View.GONE
            }
        })
    }
}
