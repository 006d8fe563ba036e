package recycler

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Rules of a list of cards, each for the rows its predicate (item, adapter position) accepts:
 * [card] puts space above the row, [items] adds to the space below it (negative draws rows
 * together), [cardRadius] tells the rows whose card has round corners.
 */
class CardGroupDecorationBuilder {
    internal val cards = ArrayList<Pair<Int, (Any, Int) -> Boolean>>()
    internal val offsets = ArrayList<Pair<Int, (Any, Int) -> Boolean>>()
    internal var rounded: (Any, Int) -> Boolean = { _, _ -> true }

    fun card(space: Int, predicate: (Any, Int) -> Boolean) {
        cards += space to predicate
    }

    fun items(offset: Int, predicate: (Any, Int) -> Boolean) {
        offsets += offset to predicate
    }

    fun cardRadius(predicate: (Any, Int) -> Boolean) {
        rounded = predicate
    }

    fun spacing(space: Int, predicate: (Any, Int) -> Boolean) = card(space, predicate)

    fun offset(offset: Int, predicate: (Any, Int) -> Boolean) = items(offset, predicate)

    fun inset(predicate: (Any, Int) -> Boolean) = cardRadius(predicate)
}

fun cardGroupItemDecoration(context: Context, setup: CardGroupDecorationBuilder.() -> Unit): RecyclerView.ItemDecoration {
    val rules = CardGroupDecorationBuilder().apply(setup)
    return object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val item = (parent.adapter as? RowAdapter<*, *>)?.items?.getOrNull(position) ?: return
            outRect.top = rules.cards.filter { it.second(item, position) }.sumOf { it.first }
            outRect.bottom = rules.offsets.filter { it.second(item, position) }.sumOf { it.first }
        }
    }
}

/** Space of [space] px above each row whose item (a [T]) and position [predicate] accepts. */
@Suppress("UNCHECKED_CAST")
fun <T : Any> spaceItemDecoration(context: Context, space: Int, predicate: (T, Int) -> Boolean) =
    cardGroupItemDecoration(context) { card(space) { item, position -> predicate(item as T, position) } }
