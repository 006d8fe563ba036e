package com.priravik.driver.feature.address

/** What the search bar's text watcher tells the bar. */
interface SearchCallback {
    /** The text has settled: search for it. */
    fun notifyRequest()

    /** The text started changing. */
    fun onTextChanging()

    /** The text changed while the field has focus. */
    fun onShow()
}
