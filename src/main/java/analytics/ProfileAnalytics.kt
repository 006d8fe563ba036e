package analytics

/** The profile screen's own events (the photo, the edit dialogs, sign-out), through the app's tracker. */
class ProfileAnalytics(private val tracker: AnalyticsTracker) {
    fun photoClicked(approved: Boolean) = tracker.track("profile_photo approved=$approved")
    fun phoneEditOpened() = tracker.track("profile_phone_edit")
    fun fieldEditOpened(filled: Boolean) = tracker.track("profile_field_edit filled=$filled")
    fun fieldInputStarted() = tracker.track("profile_field_input")
    fun deleteConfirmed() = tracker.track("profile_sign_out")
}
