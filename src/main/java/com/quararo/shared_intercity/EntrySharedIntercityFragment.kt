/*
 * Entry screen that immediately redirects into the intercity flow, using its navigation arguments
 * to start either the order screen or the start screen.
 */
package com.quararo.shared_intercity

import android.os.Bundle
import android.view.View
import androidx.navigation.NavArgsLazy
import base.BaseFragment
import intercityui.Layouts
import navigation.starter
import sharedintercity.EntrySharedIntercityArgs

class EntrySharedIntercityFragment : BaseFragment(Layouts.entrySharedIntercity) {

    private val viewModel by NavArgsLazy(EntrySharedIntercityArgs::class) {
        arguments ?: throw IllegalStateException("Fragment $this has null arguments")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (savedInstanceState != null) {
            // On recreation it returns early, so the redirect is not started a second time.
            return
        }

        val orderId = viewModel.orderId
        // The order route needs hasOrder true and an orderId other than -1. For example, hasOrder
        // true with id -1 goes to toStart.
        if (viewModel.hasOrder && orderId != -1L) {
            starter(
                IntercityIntents.toOrder(viewModel.hasOrder, orderId)
            )
        } else {
            starter(IntercityIntents.toStart())
        }
    }
}
