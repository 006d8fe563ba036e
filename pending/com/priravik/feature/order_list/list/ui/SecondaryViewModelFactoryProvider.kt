/*
 * Wraps a block in a ViewModelProvider.Factory whose create skips the requested class, passes the
 * CreationExtras to the block and casts its result unchecked, so a type mismatch surfaces later as
 * ClassCastException.
 */
package com.priravik.feature.order_list.list.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

internal class SecondaryViewModelFactoryProvider(private val block: (CreationExtras) -> Any) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory = SecondaryViewModelFactory(block)

    private class SecondaryViewModelFactory(private val block: (CreationExtras) -> Any) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T = block(extras) as T
    }
}
