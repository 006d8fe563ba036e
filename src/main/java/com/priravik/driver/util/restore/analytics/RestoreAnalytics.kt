package com.priravik.driver.util.restore.analytics

import com.priravik.driver.core.analytics.AnalyticsEvent

/** A screen's opening event kept to be sent again when the screen is restored. */
class AnalyticsCacheObject(val event: String, val params: AnalyticsEvent?)

/** The opening events of the screens, by the screen's class name. */
object RestoreAnalyticsUtil {
    val analyticsCacheObjectMap: MutableMap<String, AnalyticsCacheObject> = HashMap()
}
