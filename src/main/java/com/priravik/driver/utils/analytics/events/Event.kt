package com.priravik.driver.utils.analytics.events

import com.priravik.driver.core.analytics.AnalyticsEvent

/** An analytics event: its [name] and [params]. */
data class Event(val name: String, val params: AnalyticsEvent?)
