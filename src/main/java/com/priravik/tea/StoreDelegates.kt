@file:JvmName("StoreDelegates")

package com.priravik.tea

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * The screen's store, made by [factory] when first read and kept across configuration changes
 * (in the screen's view models) until the screen is gone for good; then it is disposed.
 */
fun <S : Any> ViewModelStoreOwner.storeDelegate(factory: () -> S): ReadOnlyProperty<Any?, S> =
    object : ReadOnlyProperty<Any?, S> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): S {
            val holder = ViewModelProvider(this@storeDelegate)["tea.store." + property.name, StoreHolder::class.java]
            @Suppress("UNCHECKED_CAST")
            return (holder.store ?: factory().also { holder.store = it }) as S
        }
    }

fun <S : Any> ViewModelStoreOwner.retainStore(factory: () -> S) = storeDelegate(factory)

fun <S : Any> ViewModelStoreOwner.lazyStore(factory: () -> S) = storeDelegate(factory)

fun <S : Any> ViewModelStoreOwner.store(factory: () -> S) = storeDelegate(factory)

/** Keeps a screen's store while the screen lives. */
class StoreHolder : ViewModel() {
    var store: Any? = null

    override fun onCleared() {
        (store as? Store<*, *, *>)?.dispose()
    }
}
