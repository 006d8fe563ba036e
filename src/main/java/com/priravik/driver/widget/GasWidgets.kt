package com.priravik.driver.widget

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import com.google.android.material.snackbar.BaseTransientBottomBar

/** Hears a view's touches without taking them: [onDown] when a touch starts, [onMoved] when one ends after a move. */
class GestureTouchListener(private val onDown: () -> Unit, private val onMoved: () -> Unit) : View.OnTouchListener {
    private var moved = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> { moved = false; onDown() }
            MotionEvent.ACTION_MOVE -> moved = true
            MotionEvent.ACTION_UP -> if (moved) onMoved()
        }
        return false
    }
}

/** A snackbar behaviour that cannot be swiped away. */
class NoSwipeBehavior : BaseTransientBottomBar.Behavior() {
    override fun canSwipeDismissView(child: View): Boolean = false
}
