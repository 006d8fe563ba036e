package ru.priravik.tools.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spaces a list's rows: [horizontal] on both sides, [vertical] between rows and [edge] after the last. */
class SpacingItemDecoration(private val horizontal: Int, private val vertical: Int, private val edge: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.set(horizontal, if (position > 0) vertical else 0, horizontal, if (position == state.itemCount - 1) edge else 0)
    }
}
