package com.priravik.driver.core.tracking.analytics

/** The app's analytics ([com.priravik.driver.core.analytics.Analytics]) under the name this package's callers use. */
class Analytics private constructor() : com.priravik.driver.core.analytics.Analytics() {
    companion object {
        private val shared by lazy { Analytics() }

        @JvmStatic
        fun getInstance(): Analytics = shared
    }
}
