package com.priravik.driver.common.contract

import androidx.fragment.app.Fragment

/** The state-update listener ([com.priravik.driver.core.listeners.ContentSource]) under this package's name. */
interface ContentSource : com.priravik.driver.core.listeners.ContentSource

/** A tab of the main screen that logs its opening as the order tab. */
interface TabFragment {
    fun onOrderTabRequested()
}

/** Hears when a fragment's view is ready to be filled. */
interface OnFragmentReadyListener {
    fun onFragmentReady(fr: Fragment?)
}
