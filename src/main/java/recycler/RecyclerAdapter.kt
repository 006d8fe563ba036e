package recycler

import androidx.recyclerview.widget.DiffUtil

/** A list adapter whose rows may be of several kinds. */
typealias RecyclerAdapter = DelegateAdapter<Any>

/** The rows ([item]) and diff of an [adapter] whose items are [T]s. */
class AdapterScope<T : Any> {
    val builder = AdapterBuilder<Any>(emptyList())

    @Suppress("UNCHECKED_CAST")
    fun diff(areItemsTheSame: (T, T) -> Boolean, areContentsTheSame: (T, T) -> Boolean) = builder.diff(object : DiffUtil.ItemCallback<Any>() {
        override fun areItemsTheSame(oldItem: Any, newItem: Any) = areItemsTheSame(oldItem as T, newItem as T)

        override fun areContentsTheSame(oldItem: Any, newItem: Any) = areContentsTheSame(oldItem as T, newItem as T)
    })

    inline fun <reified R : Any> item(block: ContentItemBuilder<R>.() -> Unit) =
        builder.add(ContentItemBuilder<R>().apply { itemClass(R::class.java); block() })
}

fun <T : Any> adapter(items: List<T>, block: AdapterScope<T>.() -> Unit): RecyclerAdapter =
    AdapterScope<T>().apply(block).builder.build().also { it.submitList(items) }
