/*
 * Sends analytics events through the analytics component's tracker, which is looked up from the
 * application context on each send.
 */
package tracking

import analytics.analyticsComponent
import android.content.Context

/** Sends analytics events (to the analytics stand-in). */
class TrackingComponent(private val context: Context) {
    inner class EventSender {
        /**
         * The map's toString follows the event after a space, as in "ride {id=5}".
         */
        fun send(event: String, params: Map<String, Any?>) =
            analyticsComponent(context).lazyAnalyticsTracker.value.track("$event $params")
    }

    fun eventSender() = EventSender()

    companion object {
        fun get(context: Context) = TrackingComponent(context.applicationContext)
    }
}
