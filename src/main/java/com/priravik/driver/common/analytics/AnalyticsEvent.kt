package com.priravik.driver.common.analytics

/** Analytics event parameters ([com.priravik.driver.core.analytics.AnalyticsEvent]) under this package's name. */
class AnalyticsEvent : com.priravik.driver.core.analytics.AnalyticsEvent() {
    companion object {
        @JvmStatic
        fun of(key: String, value: Any?): AnalyticsEvent = AnalyticsEvent().apply { put(key, value) }
    }
}
