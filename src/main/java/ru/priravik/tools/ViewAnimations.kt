package ru.priravik.tools

import android.view.View

/** Stops and resets the animations of a view. */
object ViewAnimations {
    /** Ends the view's running animation. */
    @JvmStatic
    fun stop(view: View) {
        view.clearAnimation()
        view.animate().cancel()
    }

    /** Ends the animation and puts the view back as it was drawn before it. */
    @JvmStatic
    fun reset(view: View) {
        stop(view)
        view.alpha = 1f
        view.scaleX = 1f
        view.scaleY = 1f
    }
}
