@file:JvmName("StoreBindings")

package com.priravik.tea

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Hands the store's states to [onState] and its news to [onNews] until [lifecycleOwner] (a
 * screen or a fragment's view) is destroyed; the current state comes at once.
 */
fun <E, S, N> Store<E, S, N>.bind(lifecycleOwner: LifecycleOwner, onState: ((S) -> Unit)?, onNews: ((N) -> Unit)?) {
    val stop = subscribe(onState, onNews)
    lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            owner.lifecycle.removeObserver(this)
            stop()
        }
    })
}

@JvmName("bindTo")
fun <E, S, N> bind(store: Store<E, S, N>, lifecycleOwner: LifecycleOwner, onState: ((S) -> Unit)?, onNews: ((N) -> Unit)?) =
    store.bind(lifecycleOwner, onState, onNews)

fun <E, S, N> bindStore(store: Store<E, S, N>, lifecycleOwner: LifecycleOwner, onState: ((S) -> Unit)?, onNews: ((N) -> Unit)?) =
    store.bind(lifecycleOwner, onState, onNews)

fun <E, S, N> subscribe(store: Store<E, S, N>, lifecycleOwner: LifecycleOwner, onState: ((S) -> Unit)?, onNews: ((N) -> Unit)?) =
    store.bind(lifecycleOwner, onState, onNews)

fun <E, S, N> Store<E, S, N>.observe(lifecycleOwner: LifecycleOwner, onState: ((S) -> Unit)?, onNews: ((N) -> Unit)?) =
    bind(lifecycleOwner, onState, onNews)
