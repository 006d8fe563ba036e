package com.priravik.driver.widget.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.widget.config.AdapterConfig
import java.util.Collections

/**
 * Makes and fills the rows of an [ItemAdapter]: [createView] makes a row's view, [createHolder]
 * the row's holder [H] over it, and [bind] fills both from the row's item.
 */
interface ItemFactory<T, H> {
    fun createView(parent: ViewGroup): View

    fun createHolder(view: View): H

    fun bind(holder: H, view: View, item: T, position: Int)
}

/** A row holder made by an [ItemDefinition]: it fills its views from an item. */
interface ItemBinder<in T> {
    fun bind(item: T)
}

/** Rows of the layout [layout], each held by the holder [create] makes over it (an [ItemBinder] of the items). */
class ItemDefinition<T, H>(@LayoutRes private val layout: Int, private val create: (View) -> H) : ItemFactory<T, H> {
    override fun createView(parent: ViewGroup): View = LayoutInflater.from(parent.context).inflate(layout, parent, false)

    override fun createHolder(view: View): H = create(view)

    override fun bind(holder: H, view: View, item: T, position: Int) {
        @Suppress("UNCHECKED_CAST")
        (holder as? ItemBinder<T> ?: error("${holder!!::class.java.name} is no ItemBinder")).bind(item)
    }
}

/** The default look of an [ItemAdapter]'s rows (enabled, clickable...), by item. */
fun interface RowDefaults {
    fun apply(view: View, item: Any?)
}

/** The key a row's view carries as its tag (what a click listener reads), made from the row's item. */
fun interface ItemBinding<T> {
    fun key(item: T?): Any?
}

/**
 * The app's item list adapter: rows come from one [ItemFactory] (set under the several names the
 * screens use), each row's view carries its item, or the item's key from [setBinding], as its
 * tag, and a click on a row hands its view to the click listener. Rows can be turned off
 * ([setEnabled]) and, with [setEnableItemMove], dragged to another place.
 */
open class ItemAdapter<T, H> : RecyclerView.Adapter<ItemAdapter.Row<H>>() {

    class Row<H>(view: View, val holder: H) : RecyclerView.ViewHolder(view)

    private var factory: ItemFactory<T, H>? = null
    private var binding: ItemBinding<T>? = null
    private var enabled = true
    private var itemList: MutableList<T>? = null
    private var touchHelper: ItemTouchHelper? = null
    private var recyclerView: RecyclerView? = null
    private var moveEnabled = false
    private var swipeEnabled = false

    /** The rows' default look, applied to each row before it is bound; null for none. */
    var defaults: RowDefaults? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /** Whether rows can be selected ([setConfig]). */
    var selectable = true
        private set

    /** The items shown, or null before any are set. */
    var items: List<T>?
        @JvmName("items") get() = itemList
        @JvmName("replaceItems") set(value) {
            itemList = value?.toMutableList()
            onItemsChanged()
            notifyDataSetChanged()
        }

    fun getItems(): List<T>? = items

    fun setItems(items: List<T>?) {
        this.items = items
    }

    var onItemClickListener: ((View) -> Unit)? = null
        @JvmName("clickListener") get
        @JvmName("replaceClickListener") set

    var onItemLongClickListener: ((View) -> Unit)? = null

    fun setOnItemClickListener(listener: ((View) -> Unit)?) {
        onItemClickListener = listener
    }

    fun setOnItemClick(listener: ((View) -> Unit)?) = setOnItemClickListener(listener)

    fun setClickListener(listener: ((View) -> Unit)?) = setOnItemClickListener(listener)

    fun setItemClickListener(listener: ((View) -> Unit)?) = setOnItemClickListener(listener)

    /** Makes the rows. */
    var holderFactory: ItemFactory<T, H>?
        @JvmName("factory") get() = factory
        @JvmName("replaceFactory") set(value) {
            factory = value
            notifyDataSetChanged()
        }

    var viewBinder: ItemFactory<T, H>?
        @JvmName("binder") get() = factory
        @JvmName("replaceBinder") set(value) {
            holderFactory = value
        }

    fun setViewHolderFactory(factory: ItemFactory<T, H>) { holderFactory = factory }

    fun setHolderFactory(factory: ItemFactory<T, H>) { holderFactory = factory }

    fun setItemViewFactory(factory: ItemFactory<T, H>) { holderFactory = factory }

    fun setItemFactory(factory: ItemFactory<T, H>) { holderFactory = factory }

    fun setDelegate(factory: ItemFactory<T, H>) { holderFactory = factory }

    fun setDefinition(factory: ItemFactory<T, H>) { holderFactory = factory }

    fun addDefinition(factory: ItemFactory<T, H>) { holderFactory = factory }

    fun registerItem(factory: ItemFactory<T, H>) { holderFactory = factory }

    fun setBinding(binding: ItemBinding<T>?) {
        this.binding = binding
        notifyDataSetChanged()
    }

    fun setConfig(config: AdapterConfig) {
        selectable = config !is AdapterConfig.Unselectable
    }

    /** Disabled rows are greyed out and take no clicks. */
    fun setEnabled(enabled: Boolean) {
        if (this.enabled == enabled) return
        this.enabled = enabled
        notifyDataSetChanged()
    }

    /** With move on (and a list attached), a long press drags a row to another place. */
    fun setEnableItemMove(enabled: Boolean) {
        moveEnabled = enabled
        updateTouchHelper()
    }

    /** In priority mode the driver puts the rows in the order of priority by dragging them. */
    fun setPriorityMode(enabled: Boolean) = setEnableItemMove(enabled)

    /** With swipe on, a row swiped aside is taken out of the list. */
    fun setEnableItemSwipe(enabled: Boolean) {
        swipeEnabled = enabled
        updateTouchHelper()
    }

    protected open fun onItemsChanged() = Unit

    override fun getItemCount() = itemList?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Row<H> {
        val rows = factory ?: error("ItemAdapter has no row factory")
        val view = rows.createView(parent)
        return Row(view, rows.createHolder(view))
    }

    override fun onBindViewHolder(row: Row<H>, position: Int) {
        val item = itemList!![position]
        val view = row.itemView
        view.tag = binding?.key(item) ?: item
        view.isEnabled = enabled
        view.setOnClickListener { if (enabled) onRowClick(it, row.bindingAdapterPosition) }
        view.setOnLongClickListener { v -> onItemLongClickListener?.let { if (enabled) it(v) } != null }
        defaults?.apply(view, item)
        factory!!.bind(row.holder, view, item, position)
    }

    protected open fun onRowClick(view: View, position: Int) {
        onItemClickListener?.invoke(view)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        updateTouchHelper()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        touchHelper?.attachToRecyclerView(null)
        touchHelper = null
        this.recyclerView = null
    }

    private fun updateTouchHelper() {
        touchHelper?.attachToRecyclerView(null)
        touchHelper = null
        val list = recyclerView ?: return
        if (!moveEnabled && !swipeEnabled) return
        val drag = if (moveEnabled) ItemTouchHelper.UP or ItemTouchHelper.DOWN else 0
        val swipe = if (swipeEnabled) ItemTouchHelper.START or ItemTouchHelper.END else 0
        touchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(drag, swipe) {
            override fun onMove(rv: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
                val items = itemList ?: return false
                Collections.swap(items, from.bindingAdapterPosition, to.bindingAdapterPosition)
                notifyItemMoved(from.bindingAdapterPosition, to.bindingAdapterPosition)
                return true
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) {
                val position = holder.bindingAdapterPosition
                itemList?.removeAt(position)
                notifyItemRemoved(position)
            }
        }).also { it.attachToRecyclerView(list) }
    }
}

/**
 * An [ItemAdapter] whose rows can be selected: a click selects the clicked row (the selected
 * row's view is "selected") before the click listener runs.
 */
open class ItemListAdapter<T, H> : ItemAdapter<T, H>() {
    private var selectedIndex = -1

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        notifyDataSetChanged()
    }

    fun getSelectedIndex(): Int = selectedIndex

    fun getSelectedItem(): T? = items?.getOrNull(selectedIndex)

    override fun onItemsChanged() {
        if (selectedIndex >= (items?.size ?: 0)) selectedIndex = -1
    }

    override fun onBindViewHolder(row: Row<H>, position: Int) {
        super.onBindViewHolder(row, position)
        row.itemView.isSelected = position == selectedIndex
    }

    override fun onRowClick(view: View, position: Int) {
        if (selectable && position != RecyclerView.NO_POSITION && position != selectedIndex) {
            val old = selectedIndex
            selectedIndex = position
            if (old >= 0) notifyItemChanged(old)
            notifyItemChanged(position)
        }
        super.onRowClick(view, position)
    }
}
