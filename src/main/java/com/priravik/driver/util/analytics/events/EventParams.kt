package com.priravik.driver.util.analytics.events

/** Analytics event parameters ([com.priravik.driver.core.analytics.AnalyticsEvent]) under this package's name. */
class EventParams : com.priravik.driver.core.analytics.AnalyticsEvent() {
    companion object {
        @JvmStatic
        fun of(key: String, value: Any?): EventParams = EventParams().apply { put(key, value) }
    }
}
