package decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of a list of card groups: [offset] moves the rows it matches up or down (a negative
 * offset makes neighbouring cards overlap into one group), [space] puts room above the rows it
 * matches, and [divider] draws a line above them, inset from both sides. Each rule gets the row's
 * item and position.
 */
class CardGroupItemDecoration(private val context: Context) : RecyclerView.ItemDecoration() {
    private class Rule(val px: Int, val insetStart: Int = 0, val insetEnd: Int = 0, val matches: (Any, Int) -> Boolean)

    private val offsets = mutableListOf<Rule>()
    private val spaces = mutableListOf<Rule>()
    private val dividers = mutableListOf<Rule>()
    private val paint = Paint().apply { color = 0x1F000000; strokeWidth = context.resources.displayMetrics.density }

    fun offset(px: Int, matches: (Any, Int) -> Boolean) { offsets += Rule(px, matches = matches) }

    fun space(px: Int, matches: (Any, Int) -> Boolean) { spaces += Rule(px, matches = matches) }

    fun divider(insetStart: Int, insetEnd: Int, matches: (Any, Int) -> Boolean) { dividers += Rule(0, insetStart, insetEnd, matches) }

    private fun item(parent: RecyclerView, position: Int): Any? =
        (parent.adapter as? ListAdapter<*, *>)?.currentList?.getOrNull(position)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val item = item(parent, position) ?: return
        if (position == 0) return
        outRect.top = offsets.filter { it.matches(item, position) }.sumOf { it.px } + spaces.filter { it.matches(item, position) }.sumOf { it.px }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val view = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(view)
            val item = item(parent, position) ?: continue
            if (position == 0) continue
            dividers.firstOrNull { it.matches(item, position) }?.let {
                c.drawLine((view.left + it.insetStart).toFloat(), view.top.toFloat(), (view.right - it.insetEnd).toFloat(), view.top.toFloat(), paint)
            }
        }
    }
}

fun cardGroupItemDecoration(context: Context, build: CardGroupItemDecoration.() -> Unit) = CardGroupItemDecoration(context).apply(build)
