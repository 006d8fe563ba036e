package pk

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/** The latest values of both, combined by [block] each time either changes. */
fun <A, B, R> LiveData<A>.combine(other: LiveData<B>, block: (A?, B?) -> R): LiveData<R> = MediatorLiveData<R>().also { result ->
    result.addSource(this) { result.value = block(it, other.value) }
    result.addSource(other) { result.value = block(value, it) }
}
