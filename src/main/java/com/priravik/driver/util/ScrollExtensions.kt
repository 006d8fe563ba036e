package com.priravik.driver.util

import android.view.View
import androidx.core.widget.NestedScrollView

/** Back to the top. */
fun NestedScrollView.resetScroll() = scrollTo(0, 0)

/** Scrolls smoothly, with no overscroll glow, and fills the viewport. */
fun NestedScrollView.setupScroll() {
    isSmoothScrollingEnabled = true
    isFillViewport = true
    overScrollMode = View.OVER_SCROLL_NEVER
}
