package ru.priravik.tools

import timber.log.Timber

/** Logs a failure the code has handled, under its tag. */
object Logger {
    @JvmStatic
    fun log(tag: String, message: String) = Timber.tag(tag).w(message)
}
