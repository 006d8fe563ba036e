/*
 * Drives AddAddressActivity under Robolectric and checks the WaypointResponse the screen leaves in
 * the memory cache under "FIND_ADDRESS". Before each test, setUp grants the map permissions and
 * fixes the last known location. Afterwards, clear resets that location and drops the cache entry,
 * so one test's pick is not read by another. The first test picks an address twice, in fresh
 * pickers: once by moving the map's focus and once by typing a query and tapping its single match.
 * The second test stops the server and expects the add button to show a toast and leave the screen
 * open.
 */
package com.priravik.driver.order

import android.content.Intent
import android.location.Location
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.R
import com.priravik.driver.app.AppState
import com.priravik.driver.cache.memory.MemoryCache
import com.priravik.driver.feature.map.BaseMapView
import com.priravik.driver.feature.map.MapUtils
import com.priravik.driver.responses.WaypointResponse
import com.priravik.driver.ui.activities.AddAddressActivity
import com.priravik.driver.widget.permission.PermissionFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** AddAddressActivity (another version's route point picker, started by name): the address under the map's centre, or one found by text. */
@RunWith(RobolectricTestRunner::class)
class AddAddressTest : OrderTestBase() {
    @Before
    fun setUp() {
        // Granted on the application's shadow before any picker is built, so the screen's
        // permission checks pass.
        shadowOf(app).grantPermissions(*PermissionFragment.MAP_PERMISSIONS)
        // The first label the picker shows for this point is expected to be "Bauman st., 51".
        AppState.lastKnownLocation = Location("gps").apply { latitude = 55.7880; longitude = 49.1230 }
    }

    @After
    fun clear() {
        AppState.lastKnownLocation = null
        MemoryCache.getInstance().remove("FIND_ADDRESS")
    }

    /**
     * Calls the top-level waitFor with a 100 ms Duration and the given condition, rather than the
     * waitFor the other tests use.
     */
    private fun settle(check: () -> Boolean) = com.priravik.driver.waitFor(Duration.ofMillis(100), check)

    /** The picked address, as the screen leaves it in the memory cache. */
    private fun found() = (MemoryCache.getInstance().get("FIND_ADDRESS").getValue() as WaypointResponse).let { "${it.mainAddress};${it.latitude};${it.longitude}" }

    /** Started by name: no screen of the program opens it. */
    private fun picker(): AddAddressActivity =
        Robolectric.buildActivity(AddAddressActivity::class.java, Intent().setClassName(app, AddAddressActivity::class.java.name)).setup().visible().get()

    @Test
    fun theAddressUnderTheMapOrFoundByTextIsPicked() {
        val screen = picker()
        val label = screen.findViewById<TextView>(R.id.aroundPointAddress)
        // The label first shows the address for the last known location set in setUp.
        settle { label.text.toString() == "Bauman st., 51" }
        // Moving the focus to 55.7963, 49.1088 makes the label show the address of the new centre.
        screen.findViewById<BaseMapView>(R.id.map_view).setFocusPos(MapUtils.toMapPos(55.7963, 49.1088), 0f)
        settle { label.text.toString() == "Kremlyovskaya st., 2" }
        // The tap both finishes the screen and stores the pick. found() joins its fields with ';',
        // giving "Kremlyovskaya st., 2;55.7963;49.1088".
        screen.findViewById<View>(R.id.addAddressButton).performClick()
        assertTrue(screen.isFinishing)
        assertEquals("Kremlyovskaya st., 2;55.7963;49.1088", found())

        // A second picker overwrites the same cache entry, so found() below reads the search
        // result and not the map pick.
        val search = picker()
        search.findViewById<EditText>(R.id.findAddressEditText).setText("airport")
        val list = search.findViewById<RecyclerView>(R.id.addressesList)
        // Typing "airport" runs a search whose adapter is expected to hold exactly one match.
        settle { list.adapter!!.itemCount == 1 }
        // A measure and layout pass is needed before view holders exist. Without it,
        // findViewHolderForAdapterPosition(0) returns null.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(search.isFinishing)
        assertEquals("Kazan Airport;55.6062;49.2787", found())
    }

    @Test
    fun withoutAnAnswerThereIsNoAddressToAdd() {
        // With the server stopped, the address lookup gets no answer.
        server.stop()
        val screen = picker()
        // The progress view going GONE marks the end of the failed lookup. Clicking before that
        // could race with it.
        settle { screen.findViewById<View>(R.id.loadingDataProgress).visibility == View.GONE }
        screen.findViewById<View>(R.id.addAddressButton).performClick()
        assertEquals("No known addresses near this point", ShadowToast.getTextOfLatestToast())
        // With no known address, the click only shows the toast and the screen stays open.
        assertFalse(screen.isFinishing)
    }
}
