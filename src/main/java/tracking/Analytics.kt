/*
 * Turns each profile screen action into one text event for the app's tracker, with its values
 * appended.
 */
package tracking

import analytics.AnalyticsTracker

/** The profile screen's analytics events, through the app's tracker. */
class Analytics(private val tracker: AnalyticsTracker) {
    /**
     * Prefixes profile_ and adds each param after a space. For example, trackAvatarPhoto(true,
     * false) sends "profile_avatar true false", and trackScreen sends "profile_shown". A null
     * param shows as null.
     */
    private fun track(event: String, vararg params: Any?) = tracker.track("profile_$event" + params.joinToString("") { " $it" })

    fun trackScreen() = track("shown")
    /**
     * Only whether an address was entered goes out, never the address itself.
     */
    fun trackEmail(address: String) = track("email", address.isNotEmpty())
    fun setProgress(done: Boolean) = track("email_changed", done)
    fun trackEmailChangeFailed(done: Boolean) = track("email_change_failed", done)
    fun setPhoneAvailable(available: Boolean) = track("bank_phone", available)
    fun trackPhoneChangeStart() = track("phone_change_start")
    fun trackPhoneChangeSuccess() = track("phone_change_success")
    /**
     * Sent as phone_change_needs_code, not under a failure name.
     */
    fun trackPhoneChangeFailed() = track("phone_change_needs_code")
    fun setConfirmLoading() = track("phone_confirm_sent")
    fun onConfirmFailure() = track("phone_confirm_failed")
    fun trackActionClick() = track("action")
    fun trackAvatarPhoto(approved: Boolean, changed: Boolean) = track("avatar", approved, changed)
    fun trackPhotoReview(code: String, count: Int) = track("photo_review", code, count)
    fun trackInnClick() = track("inn")
    fun trackPromoZero() = track("promo_0")
    fun trackPromoOne() = track("promo_1")
    fun trackCarClick() = track("car")
    fun trackRatingClick() = track("rating")
}
