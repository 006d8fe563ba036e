/*
 * Reports a detected VPN to analytics as the event vpn_detected, through an event controller the
 * repository hands out.
 */
package q20

import analytics.analyticsComponent
import android.content.Context

/** Reports what the VPN check finds. */
class VpnCheckRepository(private val context: Context) {
    class EventController(private val context: Context) {
        fun vpnDetected() = analyticsComponent(context).lazyAnalyticsTracker.value.track("vpn_detected")
    }

    fun eventController() = EventController(context)

    companion object {
        // Keeps only the application context.
        fun from(context: Context) = VpnCheckRepository(context.applicationContext)
    }
}
