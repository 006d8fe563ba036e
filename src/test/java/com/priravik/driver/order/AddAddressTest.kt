package com.priravik.driver.order

import android.location.Location
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.R
import com.priravik.driver.app.AppState
import com.priravik.driver.cache.memory.MemoryCache
import com.priravik.driver.feature.map.BaseMapView
import com.priravik.driver.feature.map.MapUtils
import com.priravik.driver.presentation.adapters.WaypointAdapter
import com.priravik.driver.ui.activities.AddAddressActivity
import com.priravik.driver.ui.activities.EditRouteActivity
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** A route point added by AddAddressActivity: the address under the map's centre, or one found by text. */
@RunWith(RobolectricTestRunner::class)
class AddAddressTest : OrderTestBase() {
    private lateinit var route: ActivityController<EditRouteActivity>

    @Before
    fun openRoute() {
        shadowOf(app).grantPermissions(*PermissionFragment.MAP_PERMISSIONS)
        AppState.lastKnownLocation = Location("gps").apply { latitude = 55.7880; longitude = 49.1230 }
        AppState.online = true
        AppState.currentOrderId = "104"
        route = Robolectric.buildActivity(EditRouteActivity::class.java).setup()
        settle { routeKey() != null }
    }

    @After
    fun clear() {
        AppState.lastKnownLocation = null
        AppState.online = false
        AppState.currentOrderId = null
        MemoryCache.getInstance().remove("EDIT_ROUTE")
    }

    private fun settle(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun routeKey() = (route.get().findViewById<RecyclerView>(R.id.addressesList).adapter as WaypointAdapter).getRouteKey()

    /** The route's add button opens the picker. */
    private fun picker(): AddAddressActivity {
        route.get().findViewById<View>(R.id.addAddressContainer).performClick()
        val intent = shadowOf(route.get()).nextStartedActivity
        assertEquals(AddAddressActivity::class.java.name, intent.component!!.className)
        route.pause()
        return Robolectric.buildActivity(AddAddressActivity::class.java, intent).setup().visible().get()
    }

    @Test
    fun theAddressUnderTheMapOrFoundByTextIsAddedToTheRoute() {
        val screen = picker()
        val label = screen.findViewById<TextView>(R.id.aroundPointAddress)
        settle { label.text.toString() == "Bauman st., 51" }
        screen.findViewById<BaseMapView>(R.id.map_view).setFocusPos(MapUtils.toMapPos(55.7963, 49.1088), 0f)
        settle { label.text.toString() == "Kremlyovskaya st., 2" }
        screen.findViewById<View>(R.id.addAddressButton).performClick()
        assertTrue(screen.isFinishing)
        route.resume()
        assertTrue(routeKey()!!.endsWith("|Kremlyovskaya st., 2;55.7963;49.1088"))

        val search = picker()
        search.findViewById<EditText>(R.id.findAddressEditText).setText("airport")
        val list = search.findViewById<RecyclerView>(R.id.addressesList)
        settle { list.adapter!!.itemCount == 1 }
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(search.isFinishing)
        route.resume()
        assertTrue(routeKey()!!.endsWith("|Kremlyovskaya st., 2;55.7963;49.1088|Kazan Airport;55.6062;49.2787"))
    }

    @Test
    fun withoutAnAnswerThereIsNoAddressToAdd() {
        server.stop()
        val screen = picker()
        settle { screen.findViewById<View>(R.id.loadingDataProgress).visibility == View.GONE }
        screen.findViewById<View>(R.id.addAddressButton).performClick()
        assertEquals("No known addresses near this point", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
    }
}
