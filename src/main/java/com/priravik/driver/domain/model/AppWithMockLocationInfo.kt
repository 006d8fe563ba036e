/*
 * Holds a package name and an app name as one immutable value, compared by both fields.
 */
package com.priravik.driver.domain.model

data class AppWithMockLocationInfo(
    val packageName: String,
    val appName: String,
)
