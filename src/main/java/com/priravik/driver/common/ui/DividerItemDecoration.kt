package com.priravik.driver.common.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws [drawable] as a line under each item of a vertical list but the last. The line is
 * [height] px high (the drawable's own height when 0), starts [insetStart] px from the left, and
 * with [haveFooter] the last item is a footer, so the item above it gets no line either. The
 * screens name it under several packages; those classes extend this one.
 */
open class DividerItemDecoration protected constructor(
    context: Context,
    @DrawableRes drawable: Int,
    private val height: Int,
    private val insetStart: Int,
    private val haveFooter: Boolean,
) : RecyclerView.ItemDecoration() {

    /** A line [height] px high (1 = a hairline). */
    constructor(context: Context, @DrawableRes drawable: Int, height: Int) : this(context, drawable, height, 0, false)

    private val divider: Drawable? = ContextCompat.getDrawable(context, drawable)

    private val size: Int
        get() = if (height > 0) height else divider?.intrinsicHeight?.takeIf { it > 0 } ?: 1

    private fun hasLine(parent: RecyclerView, view: View): Boolean {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        return position != RecyclerView.NO_POSITION && position < count - if (haveFooter) 2 else 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, if (hasLine(parent, view)) size else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val line = divider ?: return
        val left = parent.paddingLeft + insetStart
        val right = parent.width - parent.paddingRight
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasLine(parent, child)) continue
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin + child.translationY.toInt()
            line.setBounds(left, top, right, top + size)
            line.draw(c)
        }
    }
}
