/*
 * Opens OrderActivity through createIntent and acts on the order card: sending a request at the
 * recommended price, at a custom price or after confirming options, and cancelling a request. open
 * waits until the order number is shown, and each action is expected to finish the card with a
 * toast. Reopening the card shows the state the server now holds: the cancel button after a bid,
 * and the auction actions again after a cancel. An unknown order leaves the card open with the
 * server's message. Signed in as "driver2", a bid first asks which car to use.
 */
package com.priravik.driver.order

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.priravik.driver.R
import com.priravik.driver.feature.order.OrderActivity
import login.loginComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The order card: its info tab, a request at the recommended or a custom price, and cancelling a request. */
@RunWith(RobolectricTestRunner::class)
class OrderCardTest : OrderTestBase() {
    /**
     * Waiting for order_id to be shown means the order's details have loaded.
     */
    private fun open(id: Long): OrderActivity {
        val card = Robolectric.buildActivity(OrderActivity::class.java, OrderActivity.createIntent(app, id, "LIST", false, false)).setup().get()
        waitFor { card.findViewById<View>(R.id.order_id)?.isShown == true }
        return card
    }

    private fun text(card: OrderActivity, id: Int) = card.findViewById<TextView>(id).text.toString()

    @Test
    fun requestsAtTheRecommendedPriceAndCancels() {
        val card = open(102)
        assertEquals("№102", text(card, R.id.order_id))
        assertEquals("Station square\nAirport", text(card, R.id.order_addresses))
        // Distance and duration are separate views, joined here for one comparison.
        assertEquals("8 km, 20 min", text(card, R.id.order_distance) + ", " + text(card, R.id.order_duration))
        assertEquals("Offer your price", text(card, R.id.auction_info_text))
        // The recommended price is sent as a bid and the card finishes.
        card.findViewById<View>(R.id.recommended_price).performClick()
        waitFor { card.isFinishing }
        assertEquals("Your price is offered to the client", ShadowToast.getTextOfLatestToast())

        val again = open(102)
        // Once the bid is stored, the reopened card offers cancel_request.
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.cancel_request).visibility)
        again.findViewById<View>(R.id.cancel_request).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { again.isFinishing }
        assertEquals("The request is cancelled", ShadowToast.getTextOfLatestToast())
        // After the cancel, a freshly opened card shows the auction actions again.
        assertEquals(View.VISIBLE, open(102).findViewById<View>(R.id.group_auction_actions).visibility)
    }

    @Test
    fun requestsAtACustomPriceAfterConfirmingOptions() {
        val card = open(105)
        // Order 105 asks for its options to be confirmed in a dialog before the request is sent.
        card.findViewById<View>(R.id.request_order).performClick()
        val options = ShadowDialog.getLatestDialog() as AlertDialog
        options.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { card.isFinishing }
        assertEquals("The request is sent to the dispatcher", ShadowToast.getTextOfLatestToast())

        val auction = open(102)
        auction.findViewById<View>(R.id.custom_price).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val sum = dialog.findViewById<TextView>(R.id.et_sum)!!
        // The custom-price dialog starts at 600. Clearing it disables the positive button, and
        // "620" is then sent.
        assertEquals("600", sum.text.toString())
        sum.text = ""
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled)
        sum.text = "620"
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { auction.isFinishing }
        assertEquals("Your price is offered to the client", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anUnknownOrderShowsTheServersAnswer() {
        // Id 999 is unknown: the server's own message is shown as a toast and the card stays open.
        val card = Robolectric.buildActivity(OrderActivity::class.java, OrderActivity.createIntent(app, 999, "LIST", false, false)).setup().get()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("No such order", ShadowToast.getTextOfLatestToast())
        assertFalse(card.isFinishing)
    }

    @Test
    fun aBidKeepsItsPriceWhenACarIsChosen() {
        // After signing in as this user, a bid first opens a dialog listing two cars.
        loginComponent(app).loginRepository.signIn("driver2", "secret")
        val card = open(102)
        card.findViewById<View>(R.id.recommended_price).performClick()
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView?.adapter?.count == 2 }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it, 1, 1) }
        waitFor { card.isFinishing }
        assertEquals("Your price is offered to the client", ShadowToast.getTextOfLatestToast())
    }
}
