package ru.priravik.tools

/** A text watcher that does nothing ([watchers.SimpleTextWatcher]) under this package's name. */
open class TextWatcherAdapter : watchers.SimpleTextWatcher()
