package com.priravik.driver.core.analytics

/** Event parameters ([AnalyticsEvent]) under the name the tracker's callers use. */
class AnalyticsParams : AnalyticsEvent() {
    companion object {
        fun of(key: String, value: Any?): AnalyticsParams = AnalyticsParams().apply { put(key, value) }
    }
}

/** The app's analytics ([Analytics]) as the newer screens call it. */
class AnalyticsTracker private constructor() {
    fun track(event: String, params: AnalyticsEvent?) = Analytics.getInstance().logEvent(event, params)

    companion object {
        private val shared = AnalyticsTracker()

        fun getInstance(): AnalyticsTracker = shared
    }
}
