package com.priravik.driver.widget.progressbar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar

/** The thin indeterminate loading bar under toolbars, shown while a screen loads. */
class LinearProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal
) : ProgressBar(context, attrs, defStyleAttr) {

    init {
        isIndeterminate = true
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }
}
