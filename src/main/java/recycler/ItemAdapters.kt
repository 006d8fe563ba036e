package recycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/** The view holder of a list row made by [ContentItemBuilder]. */
open class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

/**
 * One kind of row of a list built with [AdapterBuilder]: the items of [itemClass] get the layout
 * [viewId], and [content] fills a row's views from its item. The setters stand under the several
 * names the screens use.
 */
class ContentItemBuilder<T : Any> {
    var itemClass: Class<T>? = null

    @LayoutRes
    var viewId: Int = 0

    internal var binder: ItemHolder.(T) -> Unit = {}

    fun itemClass(itemClass: Class<T>) {
        this.itemClass = itemClass
    }

    fun clazz(itemClass: Class<T>) = itemClass(itemClass)

    fun itemType(itemClass: Class<T>) = itemClass(itemClass)

    fun layout(@LayoutRes layout: Int) {
        viewId = layout
    }

    fun content(bind: ItemHolder.(T) -> Unit) {
        binder = bind
    }

    fun bind(bind: ItemHolder.(T) -> Unit) = content(bind)
}

/** Builds the [DiffUtil.ItemCallback] of a list: items are the same by [areItemsTheSame], unchanged when equal unless [areContentsTheSame] says otherwise. */
class DiffBuilder<T : Any> {
    private var sameItems: (T, T) -> Boolean = { a, b -> a == b }
    private var sameContents: (T, T) -> Boolean = { a, b -> a == b }

    fun areItemsTheSame(check: (T, T) -> Boolean) {
        sameItems = check
    }

    fun areContentsTheSame(check: (T, T) -> Boolean) {
        sameContents = check
    }

    fun build(): DiffUtil.ItemCallback<T> = object : DiffUtil.ItemCallback<T>() {
        override fun areItemsTheSame(oldItem: T, newItem: T) = sameItems(oldItem, newItem)

        @Suppress("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: T, newItem: T) = sameContents(oldItem, newItem)
    }
}

/** Builds a list adapter from its kinds of rows ([add]) and its diff ([diffCallback]), starting with [items]. */
class AdapterBuilder<T : Any>(private val items: List<T>) {
    private val rows = mutableListOf<ContentItemBuilder<out T>>()
    private var diff: DiffUtil.ItemCallback<T> = DiffBuilder<T>().build()

    fun add(row: ContentItemBuilder<out T>) {
        rows += row
    }

    fun addItem(row: ContentItemBuilder<out T>) = add(row)

    fun diffCallback(callback: DiffUtil.ItemCallback<T>) {
        diff = callback
    }

    fun diff(callback: DiffUtil.ItemCallback<T>) = diffCallback(callback)

    fun build(): ContentAdapter<T> = ContentAdapter(rows.toList(), diff).also { it.submitList(items) }
}

/** Builds a list adapter that starts empty and whose items may be of any kind. */
fun AdapterBuilder(items: List<Nothing>): AdapterBuilder<Any> = AdapterBuilder<Any>(items)

/** A list adapter built by [AdapterBuilder]: each item gets the row of its class. */
class ContentAdapter<T : Any> internal constructor(
    private val rows: List<ContentItemBuilder<out T>>,
    diff: DiffUtil.ItemCallback<T>,
) : ListAdapter<T, ItemHolder>(diff) {

    /** The items now shown. */
    val items: List<T>
        get() = currentList

    fun replace(items: List<T>?) = submitList(items)

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        val index = rows.indexOfFirst { it.itemClass?.isInstance(item) == true }
        check(index >= 0) { "No row for ${item.javaClass.name}" }
        return index
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemHolder(LayoutInflater.from(parent.context).inflate(rows[viewType].viewId, parent, false))

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val row = rows[holder.itemViewType] as ContentItemBuilder<T>
        row.binder(holder, getItem(position))
    }
}
