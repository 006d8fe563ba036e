package com.priravik.driver.tracking.listeners.text

/** The analytics text watcher ([com.priravik.driver.misc.listeners.text.TextChangeWatcher]) under this package's name. */
open class TextChangeWatcher(event: String) : com.priravik.driver.misc.listeners.text.TextChangeWatcher(event)
