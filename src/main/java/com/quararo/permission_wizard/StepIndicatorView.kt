/*
 * Shows the wizard's progress as a centered row of small square views, one per step. setStepCount
 * rebuilds the row, so it must run before setCurrentStepIndex. setCurrentStepIndex activates only
 * the matching dot, makes it fully opaque and dims the rest to 40%. An index outside the row
 * leaves every dot dimmed and none activated.
 */
package com.quararo.permission_wizard

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.priravik.driver.R

/** A dot per wizard step; the current step's dot is highlighted. */
class StepIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        gravity = Gravity.CENTER
    }

    fun setStepCount(count: Int) {
        removeAllViews()
        // 8dp in pixels. Example: at density 2.0, each dot is 16px square with 8px margins on each
        // side.
        val size = (8 * resources.displayMetrics.density).toInt()
        repeat(count) {
            addView(View(context).apply { setBackgroundResource(R.drawable.ic_chevron) }, LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) })
        }
    }

    fun setCurrentStepIndex(index: Int) {
        for (i in 0 until childCount) getChildAt(i).isActivated = i == index
        for (i in 0 until childCount) getChildAt(i).alpha = if (i == index) 1f else 0.4f
    }
}
