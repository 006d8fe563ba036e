/*
 * Sends the support screen's events to the analytics tracker, each as a single line of text.
 */
package com.quararo.support

import analytics.AnalyticsTracker

/** The support screen's analytics events. */
class SupportAnalytics(private val tracker: AnalyticsTracker = AnalyticsTracker()) {
    fun trackScreenView() = tracker.track("support_shown")

    /**
     * A null title appears as the word "null" in the event text.
     */
    fun trackFaqClick(id: String, title: String?, isSection: Boolean) = tracker.track("support_faq_click id=$id title=$title section=$isSection")
}
