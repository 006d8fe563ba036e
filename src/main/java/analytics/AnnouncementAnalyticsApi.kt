package analytics

/** The announcements' analytics events: an organization picked. */
open class AnnouncementAnalyticsApi(private val tracker: AnalyticsTracker = AnalyticsTracker()) {
    fun trackOrganizationClick(service: String, key: String, value: String) = tracker.track("announcement_organization_click $service $key=$value")
}
