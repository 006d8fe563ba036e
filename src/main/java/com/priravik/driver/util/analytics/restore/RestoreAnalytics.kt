package com.priravik.driver.util.analytics.restore

import com.priravik.driver.core.analytics.AnalyticsEvent

/** An analytics event kept to be logged again when its screen is restored. */
class AnalyticsCacheObject(val event: String, val params: AnalyticsEvent?)

object RestoreAnalyticsUtil {
    private val cache = HashMap<String, AnalyticsCacheObject>()

    /** The kept events, by the simple class name of their screen. */
    @JvmStatic
    fun getAnalyticsCacheObjectMap(): MutableMap<String, AnalyticsCacheObject> = cache
}
