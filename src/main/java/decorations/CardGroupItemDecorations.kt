/*
 * Builds a RecyclerView decoration from rules that a builder DSL collects. The setup block fills
 * the builder once, and the returned decoration reads those rule lists on every layout and draw
 * pass. A row whose item, taken from a RowAdapter's items, matches a spacing or divider predicate
 * gets that many extra pixels above it. Each matching divider is then painted as a filled
 * rectangle inside that space.
 */
package decorations

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import recycler.RowAdapter

/**
 * Rules of a list of grouped rows, each for the rows its predicate (item, adapter position)
 * accepts: a space above the row ([groupSpacing]) or a divider line above it ([divider], inset
 * from the start, in [Paint] colour, 0 for a light grey).
 */
class CardGroupItemDecorationBuilder<T> {
    /**
     * Each entry pairs pixels with a predicate, and all matching entries add up, so two matching
     * spacings of 8 give 16.
     */
    internal val spacings = ArrayList<Pair<Int, (T, Int) -> Boolean>>()
    /**
     * Each entry holds height, inset, colour and predicate. The height also counts toward the top
     * offset, so the line is drawn in space it reserved for itself.
     */
    internal val dividers = ArrayList<Triple<Int, Int, Pair<Int, (T, Int) -> Boolean>>>()

    fun groupSpacing(space: Int, predicate: (T, Int) -> Boolean) {
        spacings += space to predicate
    }

    /**
     * Java callers get an overload without the colour, but the predicate is still required.
     */
    @JvmOverloads
    fun divider(height: Int, inset: Int, color: Int = 0, predicate: (T, Int) -> Boolean) {
        // Because 0 selects the default colour, a fully transparent colour can't be requested
        // here.
        dividers += Triple(height, inset, (if (color == 0) 0x1F000000 else color) to predicate)
    }
}

object CardGroupItemDecorations {
    @JvmStatic
    fun <T> cardGroupItemDecoration(context: Context, setup: CardGroupItemDecorationBuilder<T>.() -> Unit): RecyclerView.ItemDecoration {
        val rules = CardGroupItemDecorationBuilder<T>().apply(setup)
        return object : RecyclerView.ItemDecoration() {
            private val paint = Paint()

            // The cast is unchecked because of erasure. Any other adapter type, or a position out
            // of range, gives null.
            @Suppress("UNCHECKED_CAST")
            private fun item(parent: RecyclerView, position: Int): T? =
                ((parent.adapter as? RowAdapter<*, *>)?.items?.getOrNull(position)) as T?

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)
                // A row with no adapter position, such as NO_POSITION (-1), gets null from
                // getOrNull and so keeps the zero offset RecyclerView starts it with.
                val item = item(parent, position) ?: return
                // For example, a matching 16px spacing and a matching 1px divider give a top
                // offset of 17, and the divider fills the last pixel just above the row.
                outRect.top = rules.spacings.filter { it.second(item, position) }.sumOf { it.first } +
                    rules.dividers.filter { it.third.second(item, position) }.sumOf { it.first }
            }

            // onDraw paints beneath the rows, into the space that getItemOffsets reserved above
            // each one.
            override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                for (i in 0 until parent.childCount) {
                    val view = parent.getChildAt(i)
                    val position = parent.getChildAdapterPosition(view)
                    val item = item(parent, position) ?: continue
                    // Every matching divider is drawn in the band just above the row, so where two
                    // overlap, the later one paints over the earlier.
                    for ((height, inset, rule) in rules.dividers) {
                        if (!rule.second(item, position)) continue
                        // One Paint is shared by all dividers, so it is recoloured for each one.
                        paint.color = rule.first
                        // The inset applies to the left edge only; the rectangle always runs to
                        // the row's right edge.
                        canvas.drawRect((view.left + inset).toFloat(), (view.top - height).toFloat(), view.right.toFloat(), view.top.toFloat(), paint)
                    }
                }
            }
        }
    }
}
