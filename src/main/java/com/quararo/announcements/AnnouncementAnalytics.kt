package com.quararo.announcements

import analytics.AnalyticsTracker

/** The announcements' analytics events: a list shown, an announcement opened. */
class AnnouncementAnalytics(private val tracker: AnalyticsTracker = AnalyticsTracker()) {
    fun trackList(organizationId: String, size: Int, unread: Int) = tracker.track("announcement_list org=$organizationId size=$size unread=$unread")

    fun trackItemClick(organizationId: String, id: String, isNew: Boolean) = tracker.track("announcement_click org=$organizationId id=$id new=$isNew")
}
