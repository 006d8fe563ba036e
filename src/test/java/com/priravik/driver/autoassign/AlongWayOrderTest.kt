/*
 * Drives the auto-assign flow as driver1 against a fresh DispatchServer: waypoints are ticked,
 * removed after confirmation, added and searched, and a number option is set in its sheet. Places
 * are read from the waypoint rows as their address, with "+" added when the row's checkbox is
 * ticked. A new place goes through the address picker, whose result is handed back with
 * receiveResult. The number sheet is opened by navigating straight to its destination with
 * generated args, and the tests poll until the server's data is bound.
 */
package com.priravik.driver.autoassign

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.appComponent
import com.priravik.driver.feature.address.AddressSearchActivity
import com.priravik.shared.feature.auto_assign_order.AutoAssignFiltersFlowActivity
import com.priravik.shared.feature.auto_assign_order.R
import login.loginComponent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.DispatchServer

/** The auto-assign flow (orders along the way, a number option's sheet), as driver1 against the stub server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AlongWayOrderTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: DispatchServer

    @Before
    fun setUp() {
        server = DispatchServer(0).start()
        appComponent(app).prefs.edit().putString("server_url", server.url()).commit()
        loginComponent(app).loginRepository.signIn("driver1", "secret")
    }

    @After
    fun tearDown() = server.stop()

    /**
     * A zero step runs due main-looper tasks without moving its clock.
     */
    private fun waitFor(condition: () -> Boolean) = com.priravik.driver.waitFor(condition = condition)

    /**
     * Measuring and laying out in a fixed box makes the RecyclerView bind its rows without a
     * window, and unlike the other tests' helpers this one expects the list to be present.
     */
    private fun rows(activity: Activity) = activity.findViewById<RecyclerView>(R.id.listWaypoints).let { rv ->
        rv.measure(0, 0); rv.layout(0, 0, 1000, 3000)
        (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * mapNotNull drops rows with no textAddress, such as the first row and the last one. The
     * checkbox is looked up from the address's parent, so it must sit beside the address.
     */
    private fun places(activity: Activity) = rows(activity).mapNotNull { it.findViewById<TextView>(R.id.textAddress) }
        .map { it.text.toString() + if ((it.parent as View).findViewById<CheckBox>(R.id.checkboxView).isChecked) "+" else "" }

    @Test
    fun placesAreTickedRemovedAfterConfirmationAddedAndSearched() {
        val flow = Robolectric.buildActivity(AutoAssignFiltersFlowActivity::class.java).setup().get()
        waitFor { places(flow) == listOf("Airport+", "Railway station") }
        // Row 0 carries no address, so places start at index 1; tapping index 2 ticks Railway
        // station.
        rows(flow)[2].performClick()
        waitFor { places(flow) == listOf("Airport+", "Railway station+") }

        // The edit icon on Airport's row asks for confirmation, and only the positive button
        // removes the place.
        rows(flow)[1].findViewById<View>(R.id.imageEdit).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { places(flow) == listOf("Railway station+") }

        // a new place comes from the place picker
        rows(flow).last().performClick()
        // Idling runs the work posted by the click, so the picker's start is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val picker = shadowOf(flow).nextStartedActivityForResult
        assertEquals(AddressSearchActivity::class.java.name, picker.intent.component!!.className)
        val market = com.priravik.driver.responses.WaypointResponse().apply { latitude = 55.79; longitude = 49.12; mainAddress = "Central market" }
        // The result carries the picked waypoint under "extra_waypoint", and the new place joins
        // the list already ticked.
        shadowOf(flow).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("extra_waypoint", market))
        waitFor { places(flow) == listOf("Railway station+", "Central market+") }

        flow.findViewById<View>(R.id.bSearch).performClick()
        waitFor { flow.isFinishing }
        // The search finishes the flow, and its toast names the ticked places in list order.
        assertEquals("Looking for orders towards Railway station, Central market", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theSearchNeedsATickedPlace() {
        val flow = Robolectric.buildActivity(AutoAssignFiltersFlowActivity::class.java).setup().get()
        waitFor { places(flow) == listOf("Airport+", "Railway station") }
        // Unticking Airport leaves no ticked place, and that hides the search button.
        rows(flow)[1].performClick()
        waitFor { places(flow) == listOf("Airport", "Railway station") }
        assertTrue(flow.findViewById<View>(R.id.bSearch).visibility != View.VISIBLE)
    }

    private fun numberSheet(flow: Activity, id: String): androidx.fragment.app.Fragment {
        val host = (flow as androidx.fragment.app.FragmentActivity).supportFragmentManager.findFragmentById(R.id.navHostFragment) as androidx.navigation.fragment.NavHostFragment
        // The sheet is opened directly with its option id in the arguments, without a tap in the
        // flow.
        host.navController.navigate(R.id.editNumberOptionFragment, navargs.EditNumberOptionFragmentArgs(id).toBundle())
        // Idling runs the navigation, so the sheet is among the host's child fragments when it is
        // searched for.
        shadowOf(Looper.getMainLooper()).idle()
        return host.childFragmentManager.fragments.first { it is com.priravik.shared.feature.auto_assign_order.edit.edit_number_option.ui.EditNumberOptionFragment }
    }

    @Test
    fun aNumberOptionIsSetInItsSheetWithinItsRange() {
        val flow = Robolectric.buildActivity(AutoAssignFiltersFlowActivity::class.java).setup().get()
        // sheet is a var so the lambdas below read the sheet opened again at 289.
        var sheet = numberSheet(flow, "distance")
        val view = { sheet.requireView() }
        val value = { view().findViewById<TextView>(R.id.etOptionValue) }
        waitFor { value().text.toString() == "3" }
        assertEquals("Distance to the client, km", view().findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("From 0.5 to 10", view().findViewById<TextView>(R.id.tvDescription).text.toString())
        // out of range: an error, and Apply keeps the sheet
        value().text = "20"
        // 20 lies above the range of 0.5 to 10, so Apply shows an error and the sheet stays added.
        view().findViewById<View>(R.id.btnApply).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("The value is out of range", view().findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.tilOptionValue).error.toString())
        assertTrue(sheet.isAdded)
        value().text = "5.5"
        view().findViewById<View>(R.id.btnApply).performClick()
        // 5.5 is within the range, so Apply dismisses the sheet.
        waitFor { !sheet.isAdded }
        sheet = numberSheet(flow, "distance")
        // Opening the sheet again shows 5.5, so the applied value was kept.
        waitFor { value().text.toString() == "5.5" }
    }
}
