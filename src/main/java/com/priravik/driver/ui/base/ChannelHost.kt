package com.priravik.driver.ui.base

/** A screen part that takes the back key first; true when it used it. */
interface ChannelHost {
    fun handleBackPressed(): Boolean
}
