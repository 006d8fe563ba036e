package com.priravik.driver.feature.uri.validation

import android.net.Uri

/** Tells whether a deep link is one of the app's: its scheme, host [HOST], no other host. */
object UriValidator {
    const val SCHEME = "exampleapp"
    const val HOST = "driver"

    @JvmStatic
    fun isValid(uri: Uri): Boolean = uri.scheme == SCHEME && uri.host == HOST
}
