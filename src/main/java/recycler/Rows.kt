package recycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/*
 * The list DSL the screens build their lists with: a builder per kind of row (the items of one
 * class, a layout, and the code that fills a row from its item), a diff, and an adapter builder
 * that puts them together. It stands in three packages (recycler, delegates, listadapter) under
 * several names; the classes there extend the ones here, which hold the one body.
 */

/** Builds the diff of a list: items are the same by [areItemsTheSame] and unchanged by [areContentsTheSame] (both equality unless set). */
open class DiffBuilder<T : Any> {
    private var sameItems: (T, T) -> Boolean = { a, b -> a == b }
    private var sameContents: (T, T) -> Boolean = { a, b -> a == b }

    fun areItemsTheSame(check: (T, T) -> Boolean) {
        sameItems = check
    }

    fun areContentsTheSame(check: (T, T) -> Boolean) {
        sameContents = check
    }

    fun useItemsId(check: (T, T) -> Boolean) = areItemsTheSame(check)

    fun useItemsContent(check: (T, T) -> Boolean) = areContentsTheSame(check)

    fun setItemsTheSame(check: (T, T) -> Boolean) = areItemsTheSame(check)

    fun setContentsTheSame(check: (T, T) -> Boolean) = areContentsTheSame(check)

    fun build(): DiffUtil.ItemCallback<T> = object : DiffUtil.ItemCallback<T>() {
        override fun areItemsTheSame(oldItem: T, newItem: T) = sameItems(oldItem, newItem)

        @Suppress("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: T, newItem: T) = sameContents(oldItem, newItem)
    }

    fun create(): DiffUtil.ItemCallback<T> = build()
}

/** One kind of row: the items of [itemClass] get the layout [viewId], and the content code fills the row [VH] from its item. */
open class RowBuilder<T : Any, VH : RecyclerView.ViewHolder> {
    var itemClass: Class<T>? = null

    @LayoutRes
    var viewId: Int = 0

    internal var binder: VH.(T) -> Unit = {}

    /** Makes the row's holder itself, instead of one over the layout [viewId]. */
    var viewHolderFactory: ((LayoutInflater, ViewGroup) -> VH)? = null

    fun itemClass(itemClass: Class<T>) {
        this.itemClass = itemClass
    }

    fun items(itemClass: Class<T>) = itemClass(itemClass)

    fun clazz(itemClass: Class<T>) = itemClass(itemClass)

    fun itemType(itemClass: Class<T>) = itemClass(itemClass)

    fun layout(@LayoutRes layout: Int) {
        viewId = layout
    }

    fun setLayout(@LayoutRes layout: Int) = layout(layout)

    fun setLayoutId(@LayoutRes layout: Int) = layout(layout)

    fun content(bind: VH.(T) -> Unit) {
        binder = bind
    }

    fun bind(bind: VH.(T) -> Unit) = content(bind)

    fun setContent(bind: VH.(T) -> Unit) = content(bind)
}

/** A list adapter of rows made by [RowBuilder]s: each item gets the row of its class; [makeHolder] makes the row holders. */
open class RowAdapter<T : Any, VH : RecyclerView.ViewHolder>(
    private val rows: List<RowBuilder<*, *>>,
    diff: DiffUtil.ItemCallback<T>,
    private val makeHolder: (View) -> VH,
) : ListAdapter<T, VH>(diff) {

    /** The items now shown. */
    val items: List<T>
        get() = currentList

    fun replace(items: List<T>?) = submitList(items)

    fun submitItems(items: List<T>?) = submitList(items)

    fun items(items: List<T>?) = submitList(items)

    fun submit(items: List<T>?) = submitList(items)

    /** Shows [items]; [onCommitted] runs once the list shows them. */
    @JvmOverloads
    fun setItems(items: List<T>?, onCommitted: (() -> Unit)? = null) =
        submitList(items, onCommitted?.let { Runnable(it) })

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        val index = rows.indexOfFirst { it.itemClass?.isInstance(item) == true }
        check(index >= 0) { "No row for ${item.javaClass.name}" }
        return index
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val inflater = LayoutInflater.from(parent.context)
        val factory = rows[viewType].viewHolderFactory as ((LayoutInflater, ViewGroup) -> VH)?
        return factory?.invoke(inflater, parent) ?: makeHolder(inflater.inflate(rows[viewType].viewId, parent, false))
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: VH, position: Int) {
        val row = rows[holder.itemViewType] as RowBuilder<T, VH>
        row.binder(holder, getItem(position))
    }
}

/** Puts rows ([add]) and a diff ([diffCallback]) together into an adapter that starts with [items]. */
open class RowAdapterBuilder<T : Any, A : RowAdapter<T, *>>(
    private val items: List<T>,
    private val makeAdapter: (List<RowBuilder<*, *>>, DiffUtil.ItemCallback<T>) -> A,
) {
    private val rows = mutableListOf<RowBuilder<*, *>>()
    private var diff: DiffUtil.ItemCallback<T> = DiffBuilder<T>().build()

    fun add(row: RowBuilder<out T, *>) {
        rows += row
    }

    fun addItem(row: RowBuilder<out T, *>) = add(row)

    fun addDelegate(row: RowBuilder<out T, *>) = add(row)

    fun diffCallback(callback: DiffUtil.ItemCallback<T>) {
        diff = callback
    }

    fun diff(callback: DiffUtil.ItemCallback<T>) = diffCallback(callback)

    fun setDiffCallback(callback: DiffUtil.ItemCallback<T>) = diffCallback(callback)

    open fun build(): A = makeAdapter(rows.toList(), diff).also { it.submitList(items) }
}
