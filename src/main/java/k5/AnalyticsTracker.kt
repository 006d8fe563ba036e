/*
 * Turns the car screen's actions into event strings for the app-wide tracker: a fixed event name,
 * then key=value fields such as the car count and car id.
 */
package k5

import analytics.AnalyticsTracker as Tracker

/** The car screen's analytics events, through the app's tracker. */
class AnalyticsTracker(private val tracker: Tracker) {
    /**
     * A null selectedId appears in the event text as "selected=null".
     */
    fun carsLoaded(count: Int, selectedId: String?) = tracker.track("cars_loaded count=$count selected=$selectedId")

    fun carSelectionChanged(count: Int, selectedId: String?) = tracker.track("car_selection_changed count=$count selected=$selectedId")

    fun addCarClicked() = tracker.track("car_add_clicked")

    fun carRemoveClicked(count: Int, id: String) = tracker.track("car_remove_clicked count=$count id=$id")

    fun carRemoved(count: Int, id: String) = tracker.track("car_removed count=$count id=$id")

    fun saveClicked() = tracker.track("car_save_clicked")
}
