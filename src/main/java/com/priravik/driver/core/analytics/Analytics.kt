package com.priravik.driver.core.analytics

import analytics.AnalyticsTracker

/**
 * The app's analytics. The back end can't be had here, so each event goes to the log through
 * [AnalyticsTracker], with its parameters.
 */
open class Analytics protected constructor() {
    private val tracker = AnalyticsTracker()

    fun logEvent(name: String) = logEvent(name, null)

    fun logEvent(name: String, params: AnalyticsEvent?) {
        tracker.track(if (params == null || params.params.isEmpty()) name else "$name $params")
    }

    fun log(name: String, params: AnalyticsEvent?) = logEvent(name, params)

    fun trackEvent(name: String, params: AnalyticsEvent?) = logEvent(name, params)

    fun trackEvent(name: String, key: String, value: String?) = logEvent(name, AnalyticsEvent.of(key, value))

    fun trackAction(name: String) = logEvent(name)

    fun sendEvent(name: String, params: AnalyticsEvent?) = logEvent(name, params)

    companion object {
        private val shared by lazy { Analytics() }

        @get:JvmName("instance")
        val instance: Analytics
            get() = shared

        @JvmStatic
        fun getInstance(): Analytics = shared
    }
}
