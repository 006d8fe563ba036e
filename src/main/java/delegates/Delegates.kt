package delegates

import android.view.View
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import recycler.DiffBuilder
import recycler.RowAdapter
import recycler.RowAdapterBuilder
import recycler.RowBuilder

/* The list DSL of package recycler under the names this package's callers use. */

/** A row of a list built here. */
open class DelegateViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView)

/** One kind of row ([RowBuilder]). */
class DelegateItemBuilder<T : Any> : RowBuilder<T, DelegateViewHolder<T>>()

class DiffCallbackBuilder<T : Any> : DiffBuilder<T>()

class DelegateComparatorBuilder<T : Any> : DiffBuilder<T>()

class DelegateAdapter<T : Any>(rows: List<RowBuilder<*, *>>, diff: DiffUtil.ItemCallback<T>) :
    RowAdapter<T, DelegateViewHolder<T>>(rows, diff, { DelegateViewHolder(it) })

class DelegateAdapterBuilder<T : Any>(items: List<T>) : RowAdapterBuilder<T, DelegateAdapter<T>>(items, ::DelegateAdapter) {
    override fun build(): DelegateAdapter<T> = super.build()
}

/** A fragment's view binding ([viewbinding.viewBinding]) under this package's name. */
fun <T : Any> viewBindingDelegate(fragment: androidx.fragment.app.Fragment, create: () -> T) = viewbinding.viewBinding(fragment, create)
