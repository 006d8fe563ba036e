/*
 * Sends any error to Timber's error log with its stack trace.
 */
package logging

import timber.log.Timber

object ErrorLogger {
    fun log(error: Throwable) = Timber.e(error)
}
