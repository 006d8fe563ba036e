/*
 * Makes a divider decoration in which a single check, has, decides both the space reserved above a
 * row and whether a line is painted there, so layout and drawing stay in step.
 */
package decorations

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A thin line above each row for which [predicate] (row view, adapter position) is true. */
fun dividerItemDecoration(context: Context, predicate: (View, Int) -> Boolean): RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {
    // The density is truncated: 2.75 gives 2, and a density of 0.75 gives 0, which is raised to 1.
    private val height = (context.resources.displayMetrics.density).toInt().coerceAtLeast(1)
    private val paint = Paint().apply { color = 0x1F000000 }

    private fun has(view: View, parent: RecyclerView): Boolean {
        val position = parent.getChildAdapterPosition(view)
        // Rows with no adapter position, such as rows being removed, get neither space nor a line.
        return position != RecyclerView.NO_POSITION && predicate(view, position)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, if (has(view, parent)) height else 0, 0, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val view = parent.getChildAt(i)
            if (has(view, parent)) c.drawRect(view.left.toFloat(), (view.top - height).toFloat(), view.right.toFloat(), view.top.toFloat(), paint)
        }
    }
}
