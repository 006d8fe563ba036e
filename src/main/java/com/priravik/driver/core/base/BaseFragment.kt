package com.priravik.driver.core.base

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData

/** The screen fragment base ([com.priravik.driver.base.fragment.BaseFragment]) with the view model screens' helpers. */
open class BaseFragment : com.priravik.driver.base.fragment.BaseFragment() {
    /** Hands each value of [data] to [block] while the fragment's view lives. */
    fun <T> observe(data: LiveData<T>, block: (T) -> Unit) = data.observe(viewLifecycleOwner) { block(it) }

    /** The fragment manager the screen's dialogs are shown with. */
    fun dialogFragmentManager(): FragmentManager = childFragmentManager
}
