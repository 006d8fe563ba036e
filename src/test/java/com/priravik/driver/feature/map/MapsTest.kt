/*
 * Opens the map screens under Robolectric against a local DispatchServer and checks markers,
 * routes, camera position and how the screens react to alarms. setUp points "server_url" at a
 * fresh server, places the driver at a fixed point and resets the driver to free with no order.
 * tearDown stops the server and removes the order and route that one test puts into MemoryCache.
 * AppSettings, AppState and MemoryCache are process-wide, so tests that change the GPS check mode
 * or the panic polling interval set them back at their end. openMap builds MapActivity from the
 * intent a real MainActivity fires, so the launch path supplies its extras.
 */
package com.priravik.driver.feature.map

import android.Manifest
import android.app.Application
import android.location.Location
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.appComponent
import login.loginComponent
import com.priravik.driver.feature.commandinvoker.command.Updates
import com.google.android.material.tabs.TabLayout
import com.priravik.driver.R
import com.priravik.driver.app.ApiResponse
import com.priravik.driver.app.AppSettings
import com.priravik.driver.app.AppState
import com.priravik.driver.app.RequestResult
import com.priravik.driver.cache.memory.MemoryCache
import com.priravik.driver.feature.address.AddressSearchActivity
import com.priravik.driver.model.OrderResponse
import com.priravik.driver.model.Route
import com.priravik.driver.ui.activities.MainActivity
import com.priravik.driver.ui.activities.MapActivity
import com.priravik.driver.model.CarLocation
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertFalse
import stubs.Maps
import com.priravik.driver.ui.fragments.NavigatorFragment
import com.priravik.driver.utils.map.RoutePoint
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.DispatchServer
import com.priravik.driver.ui.fragments.MapFragment as TabMap

/** The map screens against the stub server: markers, camera and the server's alarms and cars. */
@RunWith(RobolectricTestRunner::class)
class MapsTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var server: DispatchServer

    @Before
    fun setUp() {
        // Started before its url() is stored; commit() writes at once, so the screens read this
        // server's address.
        server = DispatchServer(0).start()
        appComponent(app).prefs.edit().putString("server_url", server.url()).commit()
        // The driver's own position: the "Me" button centres here, at 55.79 north and 49.11 east.
        AppState.lastLocation = Location("gps").apply { latitude = 55.79; longitude = 49.11 }
        // free, as before any update (another class's update may have set them)
        AppSettings.driverState = "EMPTY"
        AppSettings.currentOrderId = null
        AppSettings.ordersCount = 0
    }

    @After
    fun tearDown() {
        server.stop()
        // One test caches an order and a route to the client; left here, they would be drawn on
        // later maps.
        MemoryCache.getInstance().remove("CURRENT_ORDER")
        MemoryCache.getInstance().remove("ROUTE_TO_CLIENT")
        AppState.lastLocation = null
    }

    private fun waitFor(condition: () -> Boolean) = com.priravik.driver.waitFor(java.time.Duration.ofMillis(50), condition)

    @Test
    fun showsOneMarkerById() {
        val activity = Robolectric.buildActivity(AddressSearchActivity::class.java).setup().get()
        // The fragment is opened for id "7", which the server places at 55.7963, 49.1088.
        val fragment = MapFragment().apply { arguments = MapFragmentArgs("7").toBundle() }
        activity.supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitNow()
        // The camera starts on the driver at 55.79, so a latitude past 55.7962 shows it has moved
        // to the marker before the exact check.
        waitFor { MapUtils.toWgs84(fragment.mapView.focusPos).y > 55.7962 }
        val focus = MapUtils.toWgs84(fragment.mapView.focusPos)
        assertEquals(55.7963, focus.y, 1e-6)
        assertEquals(49.1088, focus.x, 1e-6)
    }

    private fun mapTab(main: MainActivity): TabMap {
        // Tab index 1 is the map; idling the main looper lets the tab's fragment transactions run
        // before the fragments are looked up.
        main.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        val tab = main.supportFragmentManager.findFragmentById(R.id.tab_content) as NavigatorFragment
        // The map lives inside the NavigatorFragment, so it is found in that fragment's child
        // manager by its tag.
        return tab.childFragmentManager.findFragmentByTag("map_fragment") as TabMap
    }

    @Test
    fun mapTabShowsNearbyCarsWhileFreeThenTheOrderAndTheWayToTheClient() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(app, null)).setup().get()
        val map = mapTab(main)
        // While the driver is free, the map shows the server's nearby cars a1 and a2.
        waitFor { map.getAutosLayer().keys() == setOf("a1", "a2") }

        MemoryCache.getInstance().put("CURRENT_ORDER", OrderResponse.Order().apply {
            coordinates = doubleArrayOf(55.80, 49.10)
            stops = arrayOf(Route.Point(55.80, 49.10, "Kremlyovskaya 2"), Route.Point(55.75, 49.20, "Airport"))
        })
        MemoryCache.getInstance().put("ROUTE_TO_CLIENT", listOf(RoutePoint(55.79, 49.11), RoutePoint(55.80, 49.10)))
        AppSettings.driverState = "MISSION_START"
        // With GPS checking on and no last location, the screen must report the missing signal.
        AppSettings.gpsCheckMode = 1
        AppState.lastLocation = null
        // An empty successful answer makes the activity redraw from the cached order, route and
        // state set just above.
        main.onApiResult(ApiResponse(RequestResult(true, false, 200, null, "{}")))

        assertEquals(setOf("order"), map.getOrderMarkerLayer().keys())
        assertEquals(2, map.getRouteDrawer().getRoutePositions().size)
        // Nearby cars are hidden once the driver is on an order.
        assertTrue(map.getAutosLayer().keys().isEmpty())
        assertTrue(map.getLocationController().isTracking())
        assertEquals("No GPS signal", main.findViewById<TextView>(R.id.no_gps).text.toString())
        AppSettings.gpsCheckMode = 0
    }

    /** The update brings driver1's order 104: its marker and its stop, and no nearby cars; "Me" centres on the driver. */
    @Test
    fun mapTabShowsTheOrderTheUpdateBrings() {
        loginComponent(app).loginRepository.signIn("driver1", "secret")
        // The update for driver1 puts the driver on a mission; the map tab is opened only after
        // that state arrives, so it draws from it.
        Updates.of(app).start("start")
        waitFor { AppSettings.driverState == "MISSION_START" }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val map = mapTab(Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(app, null)).setup().get())
        assertEquals(setOf("order"), map.getOrderMarkerLayer().keys())
        // address_0 is the order's first stop, at 55.7963 north.
        assertEquals(55.7963, MapUtils.toWgs84(map.getRouteDrawer().getPosition("address_0")!!).y, 1e-6)
        assertTrue(map.getAutosLayer().keys().isEmpty())
        map.requireView().findViewById<View>(R.id.map_track).performClick()
        assertEquals(55.79, MapUtils.toWgs84(map.mapView.focusPos).y, 1e-6)
    }

    /**
     * The start lambda fires MapActivity's intent from a real MainActivity; Robolectric records it
     * instead of launching it, so the activity is built here from nextStartedActivity, and the
     * looper is idled to let its fragment load.
     */
    private fun openMap(start: (android.content.Context) -> Unit): MapActivity {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val host = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(app, null)).setup().get()
        start(host)
        val activity = Robolectric.buildActivity(MapActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun MapActivity.map() = supportFragmentManager.findFragmentByTag("map_fragment") as TabMap

    @Test
    fun panicAlarmShowsItsMessageAndPositionAndClosesWhenItEnds() {
        // A polling interval of 1 lets the alarm's end be seen quickly; it is set back to 10 at
        // the end.
        AppSettings.panicPollInterval = 1
        val activity = openMap { MapActivity.startPanic(it, "7") }
        waitFor { activity.findViewById<TextView>(R.id.text).text.isNotEmpty() }
        assertEquals("Car 104 pressed the alarm: Kremlyovskaya st. 2", activity.findViewById<TextView>(R.id.text).text.toString())
        assertEquals(setOf("alarm"), activity.map().getAlarmLayer().keys())
        assertEquals(55.7963, MapUtils.toWgs84(activity.map().mapView.focusPos).y, 1e-6)

        // Ending alarm 7 on the server must make the screen finish.
        Maps.of(server).endAlarm("7", "The alarm is over")
        waitFor { activity.isFinishing }
        AppSettings.panicPollInterval = 10
    }

    @Test
    fun anUnknownAlarmShowsTheServersRefusal() {
        openMap { MapActivity.startPanic(it, "99") }
        // The server knows no alarm 99; its refusal text is shown in a dialog.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("No alarm 99", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun carLocationShowsOneMarkerAndAnUnreadablePositionNone() {
        // Coordinates arrive as strings, so they must be parsed before a marker can be placed.
        val car = CarLocation().apply { callsign = "104"; latitude = "55.7961"; longitude = "49.1064" }
        val activity = openMap { MapActivity.startLocation(it, car) }
        assertEquals("Car 104", activity.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals(setOf("car"), activity.map().getMarkerLayer().keys())
        assertEquals(49.1064, MapUtils.toWgs84(activity.map().mapView.focusPos).x, 1e-6)
        activity.findViewById<View>(R.id.map_track).performClick()
        // The camera starts on the car at 49.1064 east, and "Me" moves it to the driver at 49.11.
        assertEquals(49.11, MapUtils.toWgs84(activity.map().mapView.focusPos).x, 1e-6)

        // A latitude that cannot be read as a number leaves the map without a marker, and the
        // screen stays open.
        car.latitude = "north"
        val unread = openMap { MapActivity.startLocation(it, car) }
        assertTrue(unread.map().getMarkerLayer().keys().isEmpty())
        assertFalse(unread.isFinishing)
    }

    @Test
    fun panicMapFragmentShowsTheAlarmAndGoesHomeWhenItEnds() {
        AppSettings.panicPollInterval = 1
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(app, null)).setup().get()
        val panic = PanicMapFragment().apply { arguments = PanicMapFragmentArgs("7").toBundle() }
        main.supportFragmentManager.beginTransaction().replace(R.id.tab_content, panic).commitNow()
        val text = panic.requireView().findViewById<TextView>(R.id.text)
        waitFor { text.text.isNotEmpty() && MapUtils.toWgs84(panic.mapView.focusPos).y > 55.7962 }
        assertEquals("Car 104 pressed the alarm: Kremlyovskaya st. 2", text.text.toString())

        Maps.of(server).endAlarm("7", "The alarm is over")
        // Ending the alarm sends the driver home: the fragment starts MainActivity.
        waitFor { shadowOf(app).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        AppSettings.panicPollInterval = 10
    }
}
