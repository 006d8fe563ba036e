/*
 * signIn and nextStarted come from ServerTest. The Activity extensions read a view's text, find a
 * row view, and list the trip TextViews in llTrips. dialog(id) waits for a showing AlertDialog
 * that holds the view, ok() confirms a dialog and waits for it to close, and pick() answers an
 * address search as AddressSearchActivity would. The tests create a trip, edit one reached through
 * a deep link, check the form's errors, type a price one key at a time, and open a link with an
 * empty orderId.
 */
package com.priravik.driver.sharedintercity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.priravik.driver.R
import com.priravik.driver.feature.address.AddressSearchActivity
import com.priravik.driver.feature.uri.HostHandler
import com.priravik.driver.responses.WaypointResponse
import com.priravik.shared.feature.formated_edit_text.ui.FormatEditText
import com.priravik.shared.feature.shared_intercity.SharedIntercityFlowActivity
import com.priravik.driver.support.ServerTest
import kankan.wheel.widget.WheelView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The shared intercity trip: created from the form, edited from its deep link, and the form's checks. */
@RunWith(RobolectricTestRunner::class)
class SharedIntercityTest : ServerTest() {
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.row(id: Int) = findViewById<View>(id)
    /**
     * Every child of llTrips is cast to TextView.
     */
    private fun Activity.trips() = findViewById<LinearLayout>(R.id.llTrips).let { l -> (0 until l.childCount).map { l.getChildAt(it) as TextView } }
    /**
     * This takes the latest dialog without waiting, so it is used only once a dialog is known to
     * be there.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    // the store shows a picker once its state has come back: wait for the picker's view
    private fun <T : View> dialog(id: Int): T {
        // takeIf { it.isShowing } keeps an earlier, dismissed picker from satisfying the wait.
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.findViewById<View>(id) != null }
        return dialog().findViewById(id)!!
    }
    private fun ok() {
        val picker = dialog()
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Waiting for the picker to close lets the value it set reach the form before the next
        // step.
        waitFor { !picker.isShowing }
    }

    private fun flow(intent: Intent): Activity {
        signIn()
        // setClass sends any intent, an empty one or the one a deep link produced, to the flow
        // activity. The user is signed in before it starts.
        return Robolectric.buildActivity(SharedIntercityFlowActivity::class.java, intent.setClass(app, SharedIntercityFlowActivity::class.java)).setup().get()
    }

    private fun pick(flow: Activity, field: Int, address: String, city: String) {
        flow.row(field).performClick()
        val picker = shadowOf(flow).nextStartedActivityForResult
        assertEquals(AddressSearchActivity::class.java.name, picker.intent.component?.className)
        // what the address search answers: its address, and the position it was asked for
        val waypoint = WaypointResponse().apply { mainAddress = address; placeName = city; latitude = 56.3; longitude = 36.7 }
        // The requested extra_position is sent back, or -1 if it is missing, so the flow knows
        // which field the answer fills. Both addresses get the same coordinates.
        shadowOf(flow).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("extra_waypoint", waypoint).putExtra("extra_position", picker.intent.getIntExtra("extra_position", -1)))
    }

    private fun newTrip(): Activity {
        val flow = flow(Intent())
        // The server's list holds one trip before a new one is created.
        waitFor { flow.trips().size == 1 }
        flow.row(R.id.btnCreate).performClick()
        // the form shows while it loads: wait for its answer (the cars, the trip)
        waitFor { flow.findViewById<View>(R.id.vFormContent)?.visibility == View.VISIBLE && flow.findViewById<View>(R.id.progress_indicator)?.visibility != View.VISIBLE }
        assertEquals("New trip", (flow.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)).title)
        return flow
    }

    @Test
    fun anIncompleteTripIsNotSent() {
        val flow = newTrip()
        flow.row(R.id.btnUpdate).performClick()
        assertEquals(View.VISIBLE, flow.row(R.id.tvAddressError).visibility)
        assertEquals("Choose a car", flow.findViewById<View>(R.id.layoutCar).findViewById<TextView>(R.id.tvError).text.toString())
        assertEquals("Set the price of a seat", flow.findViewById<View>(R.id.layoutPrice).findViewById<TextView>(R.id.tvError).text.toString())
        // Sending the empty form also opens the seats picker, which starts at 4.
        assertEquals("4", dialog<TextView>(R.id.tvCount).text.toString()) // the seats picker opened
    }

    @Test
    fun aNewTripIsCreated() {
        val flow = newTrip()
        flow.findViewById<View>(R.id.layoutSeats).performClick()
        // Plus takes the seats from 4 to 5, the value checked once the created trip is reopened.
        dialog<View>(R.id.btnPlus).performClick()
        ok()
        pick(flow, R.id.tvFrom, "Mira 10", "Moscow")
        pick(flow, R.id.tvTo, "Sadovaya 3", "Klin")
        assertEquals("Mira 10", flow.text(R.id.tvFrom))
        flow.findViewById<View>(R.id.layoutCar).performClick()
        // The cars load into the picker after it opens, so the test waits for both. Child 1 is the
        // car "Skoda Octavia K456MH".
        dialog<RadioGroup>(R.id.rgCars).also { cars -> waitFor { cars.childCount == 2 } }.getChildAt(1).performClick()
        ok()
        flow.findViewById<View>(R.id.layoutDate).performClick()
        // Index 1 on the year wheel picks a year other than the first one.
        dialog<WheelView>(R.id.wvYear).currentItem = 1
        ok()
        flow.findViewById<View>(R.id.layoutPrice).performClick()
        dialog<FormatEditText>(R.id.etPrice).setText("1500")
        ok()
        assertEquals("Skoda Octavia K456MH", flow.findViewById<View>(R.id.layoutCar).findViewById<TextView>(R.id.tvValue).text.toString())
        assertEquals("1500.00 RUB", flow.findViewById<View>(R.id.layoutPrice).findViewById<TextView>(R.id.tvValue).text.toString())

        flow.row(R.id.btnUpdate).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "The trip is created" }
        waitFor { flow.trips().size == 2 }
        // The new trip is second in the list, and its text starts with its two addresses.
        assert(flow.trips()[1].text.startsWith("Mira 10 – Sadovaya 3"))
        flow.trips()[1].performClick()
        waitFor { flow.findViewById<View>(R.id.layoutSeats)?.findViewById<TextView>(R.id.tvValue)?.text.toString() == "5" }
    }

    @Test
    fun theLinkOpensTheTripsAndOneIsEdited() {
        signIn()
        // The link carries orderId=1, and HostHandler answers it by starting the flow activity.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://app?action=sharedintercity&orderId=1&hasOrder=true")).setClass(app, HostHandler::class.java)
        Robolectric.buildActivity(HostHandler::class.java, link).setup()
        val started = nextStarted()!!
        assertEquals(SharedIntercityFlowActivity::class.java.name, started.component?.className)

        // The intent HostHandler started is the one that opens the flow.
        val flow = flow(started)
        waitFor { flow.trips().size == 1 }
        flow.trips()[0].performClick()
        // the form shows while it loads: wait for its answer (the cars, the trip)
        waitFor { flow.findViewById<View>(R.id.vFormContent)?.visibility == View.VISIBLE && flow.findViewById<View>(R.id.progress_indicator)?.visibility != View.VISIBLE }
        assertEquals("Edit trip", (flow.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)).title)
        assertEquals("Lenina 1", flow.text(R.id.tvFrom))
        // The existing trip has 3 seats, so one minus leaves 2, which shows again after saving.
        assertEquals("3", flow.findViewById<View>(R.id.layoutSeats).findViewById<TextView>(R.id.tvValue).text.toString())
        flow.findViewById<View>(R.id.layoutSeats).performClick()
        dialog<View>(R.id.btnMinus).performClick()
        ok()
        flow.row(R.id.btnUpdate).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "The trip is saved" }
        waitFor { flow.trips().size == 1 }
        flow.trips()[0].performClick()
        waitFor { flow.findViewById<View>(R.id.layoutSeats)?.findViewById<TextView>(R.id.tvValue)?.text.toString() == "2" }
    }

    @Test
    fun aWholePriceIsTypedDigitByDigit() {
        val flow = newTrip()
        flow.findViewById<View>(R.id.layoutPrice).performClick()
        val price = dialog<FormatEditText>(R.id.etPrice)
        "1500".forEach { price.append(it.toString()); shadowOf(android.os.Looper.getMainLooper()).idle() }
        ok()
        assertEquals("1500.00 RUB", flow.findViewById<View>(R.id.layoutPrice).findViewById<TextView>(R.id.tvValue).text.toString())
    }

    @Test
    fun aLinkWithoutANumericOrderIdOpensTheTrips() {
        signIn()
        // An empty orderId still leads to the trip list rather than failing.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://app?action=sharedintercity&orderId=&hasOrder=true")).setClass(app, HostHandler::class.java)
        Robolectric.buildActivity(HostHandler::class.java, link).setup()
        assertEquals(SharedIntercityFlowActivity::class.java.name, nextStarted()!!.component?.className)
    }
}
