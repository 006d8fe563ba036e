/*
 * Builds a vertical column of TextViews, one per line of a Commission, each as wide as the given
 * width and wrapping its height. setup clears the rows it made before, so it can be called again
 * on the same view. Highlighted lines are 24sp and the others 16sp, all in the design module's
 * medium font.
 */
package com.quararo.commission.info

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import model.Commission

/** A commission's lines in a column of the given width, the highlighted ones (its value) large. */
class CommissionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
    }

    fun setup(commission: Commission, width: Int) {
        // Without this, each call would add another full set of lines below the old ones.
        removeAllViews()
        for (line in commission.lines) {
            addView(TextView(context).apply {
                text = line.text
                textSize = if (line.isHighlighted) 24f else 16f
                typeface = ResourcesCompat.getFont(context, design.R.font.medium)
            }, LayoutParams(width, LayoutParams.WRAP_CONTENT))
        }
    }
}
