package com.priravik.driver.util.listeners.text

/** The analytics text watcher ([com.priravik.driver.misc.listeners.text.TextChangeWatcher]) under this package's name. */
open class TrackingTextWatcher(event: String) : com.priravik.driver.misc.listeners.text.TextChangeWatcher(event)
