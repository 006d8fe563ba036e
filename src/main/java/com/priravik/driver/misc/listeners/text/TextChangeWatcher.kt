package com.priravik.driver.misc.listeners.text

import com.priravik.driver.core.analytics.Analytics
import watchers.SimpleTextWatcher

/** Logs the analytics [event] the first time the driver changes the text it watches. */
open class TextChangeWatcher(private val event: String) : SimpleTextWatcher() {
    private var logged = false

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (!logged) {
            logged = true
            Analytics.getInstance().logEvent(event)
        }
    }
}
