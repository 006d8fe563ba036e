package recycler

import android.view.View
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/** A row of a list built here; its content code reads [itemView]. */
open class ItemContentScope(itemView: View) : RecyclerView.ViewHolder(itemView)

/** A row of a list built here. */
open class ItemHolder(itemView: View) : ItemContentScope(itemView)

/** One kind of row ([RowBuilder]). */
open class ContentItemBuilder<T : Any> : RowBuilder<T, ItemHolder>()

open class DelegateBuilder<T : Any> : ContentItemBuilder<T>()

open class ItemDelegateBuilder<T : Any> : ContentItemBuilder<T>()

class DiffCallbackBuilder<T : Any> : DiffBuilder<T>()

/** The list adapter built here ([RowAdapter]). */
class DelegateAdapter<T : Any>(rows: List<RowBuilder<*, *>>, diff: DiffUtil.ItemCallback<T>) :
    RowAdapter<T, ItemHolder>(rows, diff, ::ItemHolder)

/** Builds a [DelegateAdapter] ([RowAdapterBuilder]). */
open class AdapterBuilder<T : Any>(items: List<T>) : RowAdapterBuilder<T, DelegateAdapter<T>>(items, ::DelegateAdapter) {
    override fun build(): DelegateAdapter<T> = super.build()
}

class DelegateAdapterBuilder<T : Any>(items: List<T>) : AdapterBuilder<T>(items)

class ItemsAdapterBuilder<T : Any>(items: List<T>) : AdapterBuilder<T>(items)

/** Builds a list adapter that starts empty and whose items may be of any kind. */
fun AdapterBuilder(items: List<Nothing>): AdapterBuilder<Any> = AdapterBuilder<Any>(items)

fun ItemsAdapterBuilder(items: List<Nothing>): ItemsAdapterBuilder<Any> = ItemsAdapterBuilder<Any>(items)

/** One kind of row, its layout set as [layoutRes]. */
open class ItemDelegate<T : Any> : ContentItemBuilder<T>() {
    var layoutRes by this::viewId
}

typealias DelegationAdapter = DelegateAdapter<Any>
