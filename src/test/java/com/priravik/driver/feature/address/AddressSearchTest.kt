/*
 * Picks an address for MainActivity, either by the map centre or by a text search. A MainActivity
 * host starts the search for a result, and the search activity is then built visible from that
 * started intent. setUp sets the shared last known location that the screen starts from, and
 * tearDown clears it, so later tests do not inherit it. The result intent is read back as a
 * parcelable waypoint.
 */
package com.priravik.driver.feature.address

import android.app.Activity
import android.app.Application
import android.location.Location
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.appComponent
import com.priravik.R
import com.priravik.driver.app.AppState
import com.priravik.driver.responses.WaypointResponse
import com.priravik.driver.ui.activities.MainActivity
import com.priravik.driver.widget.HandleBackEditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.DispatchServer
import java.time.Duration

/** Picking an address on the map or by search, returned to the screen that asked for it. */
@RunWith(RobolectricTestRunner::class)
class AddressSearchTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var server: DispatchServer

    @Before
    fun setUp() {
        server = DispatchServer(0).start()
        appComponent(app).prefs.edit().putString("server_url", server.url()).commit()
        AppState.lastKnownLocation = Location("gps").apply { latitude = 55.7880; longitude = 49.1230 }
    }

    @After
    fun tearDown() {
        server.stop()
        AppState.lastKnownLocation = null
    }

    /**
     * Each poll moves the main looper's clock on by 100 ms, so work posted with a delay comes due
     * while the test waits.
     */
    private fun waitFor(condition: () -> Boolean) = com.priravik.driver.waitFor(java.time.Duration.ofMillis(100), condition)

    private fun open(): AddressSearchActivity {
        val host = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(app, null)).setup().get()
        AddressSearchActivity.start(host)
        val started = shadowOf(host).nextStartedActivityForResult
        // The search is started for result with request code 250.
        assertEquals(250, started.requestCode)
        // visible() attaches a window, which the list's isShown check at 512 needs.
        return Robolectric.buildActivity(AddressSearchActivity::class.java, started.intent).setup().visible().get()
    }

    private fun AddressSearchActivity.picked() =
        shadowOf(this).resultIntent.getParcelableExtra<WaypointResponse>(AddressSearchActivity.EXTRA_WAYPOINT)!!

    @Test
    fun theAddressUnderTheMapCentreIsPicked() {
        val activity = open()
        val address = activity.findViewById<TextView>(R.id.aroundPointAddress)
        // The address under the map centre arrives asynchronously, so the test waits until the
        // text is no longer empty.
        waitFor { address.text.isNotEmpty() }
        assertEquals("Bauman st., 51", address.text.toString())
        activity.findViewById<android.view.View>(R.id.select_address).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("Bauman st., 51", activity.picked().mainAddress)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anAddressFoundByTextIsPickedButAStreetWithoutHouseIsNot() {
        val activity = open()
        val field = activity.findViewById<HandleBackEditText>(R.id.find_address)
        val list = activity.findViewById<SearchListView>(R.id.search_list_view)
        waitFor { activity.findViewById<TextView>(R.id.aroundPointAddress).text.isNotEmpty() }
        field.requestFocus()
        field.setText("bauman")
        waitFor { list.adapter!!.itemCount == 2 && list.isShown }
        // Rows are found through their view holders by main text, so every position must be bound
        // for the search to succeed.
        fun row(text: String) = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.address_main).text == text }

        // A street with no house number only fills the search field and leaves the screen open.
        row("Bauman st.").performClick()
        assertEquals("Bauman st.", field.text.toString())
        assertFalse(activity.isFinishing)

        row("Bauman st., 51").performClick()
        // The latitude is the search result's, 55.7879, not the device location's 55.7880, and it
        // is compared within 1e-9.
        assertEquals(55.7879, activity.picked().latitude!!, 1e-9)
        assertTrue(activity.isFinishing)
    }
}
