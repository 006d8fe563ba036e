/*
 * Covers two flows. First, EditDelayActivity sends a new arrival time for AppState.orderId.
 * Second, OrderOfferNotificationReceiver's Accept and Close intents are checked by their effect on
 * the EVENT_ORDER_OFFERED entry in ServiceHelper's activeEvents and on the activities started.
 * clear resets the order id and delays after each test. Accept removes the offer from OfferStore
 * and starts a link. HostHandler turns that link into an OrderActivity, which sends the request
 * and finishes. Close and an intent with no order start nothing.
 */
package com.priravik.driver.order

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.priravik.driver.app.AppState
import com.priravik.driver.app.Events
import com.priravik.driver.data.offers.OfferStore
import com.priravik.driver.feature.notifications.offer.OrderOfferNotificationReceiver
import com.priravik.driver.feature.order.OrderActivity
import com.priravik.driver.feature.uri.HostHandler
import com.priravik.driver.service.ServiceHelper
import com.priravik.driver.ui.activities.EditDelayActivity
import com.priravik.driver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** More time to arrive (EditDelayActivity, "AddDelay"), and the offer notification's Accept and Close. */
@RunWith(RobolectricTestRunner::class)
class DelayAndOfferTest : OrderTestBase() {
    @After
    fun clear() {
        AppState.orderId = null
        AppState.delays.clear()
    }

    @Test
    fun extendsTheArrivalTime() {
        AppState.orderId = "104"
        // The first entry of AppState.delays prefills the delay field, as the next assert shows.
        AppState.delays.add("5")
        val screen = Robolectric.buildActivity(EditDelayActivity::class.java).setup().get()
        val delay = screen.findViewById<EditText>(R.id.delay)
        assertEquals("5", delay.text.toString())
        // A blank value is refused with a toast and the screen stays open.
        delay.setText(" ")
        screen.findViewById<View>(R.id.extend).performClick()
        assertEquals("Say how many minutes", ShadowToast.getTextOfLatestToast())
        delay.setText("7")
        screen.findViewById<View>(R.id.extend).performClick()
        waitFor { screen.isFinishing }
        assertEquals("The client is told: you arrive in 7 min", ShadowToast.getTextOfLatestToast())
        // A successful extension leaves EVENT_DRIVER_LATE among the service's active events.
        assert(Events.EVENT_DRIVER_LATE in ServiceHelper.get(app).activeEvents)
    }

    /**
     * Calls onReceive directly, then waits until the offer event leaves activeEvents, which marks
     * the notification as handled.
     */
    private fun receive(intent: Intent) {
        OrderOfferNotificationReceiver().onReceive(app, intent)
        waitFor { Events.EVENT_ORDER_OFFERED !in ServiceHelper.get(app).activeEvents }
    }

    @Test
    fun acceptFromTheNotificationRequestsTheOrder() {
        // The offer is stored and its event sent first, so the accept has an entry to remove and
        // an event to clear.
        OfferStore.add("101")
        ServiceHelper.get(app).sendEvent(Events.EVENT_ORDER_OFFERED)
        // savedIntent is the Intent wrapped in the notification's PendingIntent, delivered here as
        // the notification action would.
        receive(shadowOf(OrderOfferNotificationReceiver.getAcceptIntent(app, "101")).savedIntent)
        assertFalse(OfferStore.contains("101"))
        val link = shadowOf(app).nextStartedActivity
        assertEquals("exampleapp://app?action=openorder&id=101&source=OFFER&request=1", link.dataString)
        // HostHandler reads the link and is expected to start OrderActivity for order 101.
        val host = Robolectric.buildActivity(HostHandler::class.java, link).setup().get()
        val card = shadowOf(host).nextStartedActivity
        assertEquals(OrderActivity::class.java.name, card.component?.className)
        val order = Robolectric.buildActivity(OrderActivity::class.java, card).setup().get()
        // The card opened from this link sends the request on its own and finishes with the
        // dispatcher toast.
        waitFor { order.isFinishing }
        assertEquals("The request is sent to the dispatcher", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun closeOnlyDismissesAndAnIntentWithoutAnOrderDoesNothing() {
        ServiceHelper.get(app).sendEvent(Events.EVENT_ORDER_OFFERED)
        // An intent with an action extra but no order leaves the offer event active.
        OrderOfferNotificationReceiver().onReceive(app, Intent().putExtra("action", 1))
        assert(Events.EVENT_ORDER_OFFERED in ServiceHelper.get(app).activeEvents)
        receive(shadowOf(OrderOfferNotificationReceiver.getCloseIntent(app, "102")).savedIntent)
        // Close clears the event but starts no activity.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
