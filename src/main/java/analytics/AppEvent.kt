package analytics

/** An app event of the order commands ("accept", "inplace"), sent to the analytics log. */
class AppEvent(private val tracker: AnalyticsTracker = AnalyticsTracker()) {
    fun track(name: String) = tracker.track(name)
}
