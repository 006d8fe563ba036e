/*
 * Drives EditRouteActivity for AppState.currentOrderId, reading the route through
 * WaypointAdapter.getRouteKey. The key is "address;lat;lon" entries joined by '|'. open sets the
 * online flag and order id before building the screen, and clear resets them with the location and
 * the "EDIT_ROUTE" cache entry. The tests reorder points and expect the saved route on reopening.
 * They replace a row through EditPointsAutocompleteActivity and append one through
 * AddressSearchActivity, each result fed back with receiveResult. A finished order's route cannot
 * be edited.
 */
package com.priravik.driver.order

import android.app.Activity
import android.content.DialogInterface
import android.location.Location
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.R
import com.priravik.driver.app.AppState
import com.priravik.driver.cache.memory.MemoryCache
import com.priravik.driver.feature.address.AddressSearchActivity
import com.priravik.driver.presentation.adapters.WaypointAdapter
import com.priravik.driver.ui.activities.EditPointsAutocompleteActivity
import com.priravik.driver.ui.activities.EditRouteActivity
import com.priravik.driver.util.touch.WaypointTouchCallback
import com.priravik.driver.widget.permission.PermissionFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Editing the current order's route (EditRouteActivity: "GetOrderHardway", "ReplaceHardwayEx"). */
@RunWith(RobolectricTestRunner::class)
class EditRouteTest : OrderTestBase() {
    @After
    fun clear() {
        AppState.online = false
        AppState.currentOrderId = null
        AppState.lastKnownLocation = null
        MemoryCache.getInstance().remove("EDIT_ROUTE")
    }

    /**
     * Both values are set before setup() so the screen sees them when it loads the route.
     */
    private fun open(orderId: String): EditRouteActivity {
        AppState.online = true
        AppState.currentOrderId = orderId
        return Robolectric.buildActivity(EditRouteActivity::class.java).setup().get()
    }

    /**
     * Lays out the list so the adapter's rows are bound, then returns the key. It stays null until
     * the route has loaded, which the waits below rely on.
     */
    private fun route(screen: Activity): String? {
        val list = screen.findViewById<RecyclerView>(R.id.addressesList)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return (list.adapter as WaypointAdapter).getRouteKey()
    }

    @Test
    fun reordersPointsAndTheOrderKeepsTheRoute() {
        val screen = open("104")
        waitFor { route(screen) != null }
        val list = screen.findViewById<RecyclerView>(R.id.addressesList)
        // Calls the touch callback's onMove with rows 0 and 1, as a drag would, swapping the two
        // points.
        WaypointTouchCallback(list.adapter as WaypointAdapter)
            .onMove(list, list.findViewHolderForAdapterPosition(0)!!, list.findViewHolderForAdapterPosition(1)!!)
        val edited = "Sadovaya 7;55.8003;49.1185|Kremlin 2;55.7963;49.1088"
        assertEquals(edited, route(screen))
        // Saving finishes the screen, and reopening order 104 is expected to load the swapped
        // route.
        screen.findViewById<View>(R.id.saveRouteButton).performClick()
        waitFor { screen.isFinishing }
        val again = open("104")
        waitFor { route(again) != null }
        assertEquals(edited, route(again))
    }

    /** A row's tap picks its replacement by autocomplete: a street asks for the house, which the server must know. */
    @Test
    fun aPointPickedByAutocompleteReplacesTheRowsPoint() {
        val screen = open("104")
        waitFor { route(screen) != null }
        // Tapping row 1 starts the autocomplete picker for a result.
        screen.findViewById<RecyclerView>(R.id.addressesList).getChildAt(1).performClick()
        val started = shadowOf(screen).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(EditPointsAutocompleteActivity::class.java, started.intent).setup().get()
        // The picker's search field starts with the tapped row's address.
        assertEquals("Sadovaya 7", picker.findViewById<EditText>(R.id.search).text.toString())
        picker.findViewById<EditText>(R.id.search).setText("Bauman")
        val rows = picker.findViewById<ListView>(R.id.list)
        // The query "Bauman" is expected to give two suggestions, and pickHouse takes the second.
        waitFor { rows.adapter.count == 2 }
        // Clicks suggestion 1, types the house into the dialog's EditText and confirms.
        fun pickHouse(house: String) {
            rows.performItemClick(rows.adapter.getView(1, null, rows), 1, 1)
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            (shadowOf(dialog).view as EditText).setText(house)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        pickHouse("7")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // House "7" is not accepted. The picker shows ConnectionErrorText and stays open, so a
        // second pick can be made.
        assertEquals(app.getString(R.string.ConnectionErrorText), ShadowToast.getTextOfLatestToast())
        pickHouse("51")
        waitFor { picker.isFinishing }
        // The picker's result is handed back to the route screen as onActivityResult would receive
        // it.
        shadowOf(screen).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // Row 1 is replaced. The key holds "Bauman st., 51" while the row's label reads "Bauman
        // st. 51".
        assertEquals("Kremlin 2;55.7963;49.1088|Bauman st., 51;55.7879;49.1233", route(screen))
        assertEquals("Bauman st. 51", (screen.findViewById<RecyclerView>(R.id.addressesList).getChildAt(1) as TextView).text.toString())
    }

    /** "Add a point" opens the address search; the address picked there is appended. */
    @Test
    fun aPointPickedInTheAddressSearchIsAppended() {
        // The address search needs the map permissions and a last known location to find the
        // address under its centre.
        shadowOf(app).grantPermissions(*PermissionFragment.MAP_PERMISSIONS)
        AppState.lastKnownLocation = Location("gps").apply { latitude = 55.7880; longitude = 49.1230 }
        val screen = open("104")
        waitFor { route(screen) != null }
        screen.findViewById<View>(R.id.addAddressContainer).performClick()
        val started = shadowOf(screen).nextStartedActivityForResult
        // The add-point action is expected to use request code 250.
        assertEquals(250, started.requestCode)
        val search = Robolectric.buildActivity(AddressSearchActivity::class.java, started.intent).setup().visible().get()
        com.priravik.driver.waitFor(java.time.Duration.ofMillis(100)) { search.findViewById<TextView>(R.id.aroundPointAddress).text.isNotEmpty() }
        // The button returns the address shown under the map's centre, and it is appended after
        // the existing two points.
        search.findViewById<View>(R.id.select_address).performClick()
        shadowOf(screen).receiveResult(started.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        assertEquals("Kremlin 2;55.7963;49.1088|Sadovaya 7;55.8003;49.1185|Bauman st., 51;55.7879;49.1233", route(screen))
    }

    @Test
    fun aFinishedOrdersRouteIsNotEdited() {
        // Order 103 is finished, so the screen closes and a dialog explains why.
        val screen = open("103")
        waitFor { screen.isFinishing }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals("The order's route can't be changed now", message.text.toString())
    }
}
