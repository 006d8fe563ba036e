/*
 * Drives the order-group, order-list, zone, tariff-filter and city screens against a stub server
 * started for each test. setUp() clears the zone, order, city and status caches held in the global
 * AppState, so one test's data never leaks into the next. Helpers force a measure and layout so
 * list children exist, read row texts and simulate drag-and-drop. Some screens start activities
 * for results. The test builds those intents itself and forwards results with receiveResult,
 * because the chain of screens is never run as a real task. Most flows work without sign-in; the
 * ones that sign in do so just before the step that needs a session.
 */
package com.priravik.driver.zones

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import app.appComponent
import com.priravik.driver.R
import com.priravik.driver.app.AppState
import com.priravik.driver.ui.activities.CitySelectActivity
import com.priravik.driver.ui.activities.FilterActivity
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
import org.robolectric.shadows.DragEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.content.Intent
import android.view.DragEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import com.priravik.driver.feature.orderlist.OrderListActivity
import com.priravik.driver.responses.zones.ZoneInfo
import com.priravik.driver.responses.zones.ZoneItem
import com.priravik.driver.responses.zones.ZoneStats
import com.priravik.driver.ui.activities.MainActivity
import com.priravik.driver.ui.activities.ManageZonesActivity
import android.location.Location
import android.os.SystemClock
import com.priravik.driver.model.BindingItem
import com.priravik.driver.feature.order.OrderActivity
import com.priravik.driver.model.Zone
import com.priravik.driver.ui.activities.ChangeZoneActivity
import com.priravik.driver.ui.activities.OrdersActivity
import com.priravik.driver.ui.activities.SubzonesActivity
import com.priravik.driver.widgets.PriravikActionBar
import com.priravik.driver.feature.orders.history.OrdersHistoryActivity
import com.priravik.driver.feature.orders.history.OrdersHistoryPresenter
import login.loginComponent
import profile.Profile
import profile.profileComponent
import stubs.DispatchServer

/** Order groups, order lists, zones, the tariff filter and the city, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class OrderListsZonesTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var server: DispatchServer

    @Before
    fun setUp() {
        server = DispatchServer(0).start()
        appComponent(app).prefs.edit().putString("server_url", server.url()).commit()
        // AppState outlives single tests in the same process. These fields are reset so each test
        // starts with nothing cached.
        AppState.cities = null
        AppState.groupCache.clear()
        AppState.status = null
        AppState.zonesCache = null
        AppState.ordersCache = null
        AppState.isOrderActive = false
    }

    @After
    fun tearDown() = server.stop()

    private fun waitFor(condition: () -> Boolean) = com.priravik.driver.waitFor(java.time.Duration.ofMillis(20), condition)

    private fun <T : Activity> start(cls: Class<T>): T = Robolectric.buildActivity(cls).setup().get()

    /**
     * A RecyclerView under Robolectric gets no children without measure and layout. Laying it out
     * at 1000 by 2000 creates the rows, each of which is a CheckBox.
     */
    private fun tariffs(filter: FilterActivity): List<CheckBox> {
        val list = filter.findViewById<RecyclerView>(R.id.listview)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) as CheckBox }
    }

    @Test
    fun tariffTypesSwitchOffAndStayOff() {
        var filter = start(FilterActivity::class.java)
        waitFor { tariffs(filter).size == 3 }
        // Unchecking the second of three tariffs is saved and finishes the screen with a toast.
        tariffs(filter)[1].performClick()
        filter.findViewById<android.view.View>(R.id.save).performClick()
        waitFor { filter.isFinishing }
        assertEquals("Tariff types saved", ShadowToast.getTextOfLatestToast())

        filter = start(FilterActivity::class.java)
        waitFor { tariffs(filter).size == 3 }
        // A fresh filter screen reloads the saved choice: [true, false, true].
        assertEquals(listOf(true, false, true), tariffs(filter).map { it.isChecked })
    }

    @Test
    fun switchedOffTariffAndRequestedOrderLeaveTheList() {
        loginComponent(app).loginRepository.signIn("driver1", "secret")
        val filter = start(FilterActivity::class.java)
        waitFor { tariffs(filter).size == 3 }
        tariffs(filter)[1].performClick() // Comfort: order 102
        filter.findViewById<View>(R.id.save).performClick()
        waitFor { filter.isFinishing }
        // Order 101 is opened and requested before its list is loaded.
        val card = Robolectric.buildActivity(OrderActivity::class.java, OrderActivity.createIntent(app, 101, "LIST", false, false)).setup().get()
        waitFor { card.findViewById<View>(R.id.order_id)?.isShown == true }
        card.findViewById<View>(R.id.request_order).performClick()
        waitFor { card.isFinishing }
        val list = orderList("-12").findViewById<RecyclerView>(R.id.rv_orders)
        waitFor { texts(list).size == 2 }
        // The "-12" list holds four orders. The switched-off tariff removes one and the requested
        // order 101 removes another, which leaves two.
        assertEquals(listOf("Zelenaya 4 → Lesnaya 9", "Mira 10 → Station square"), texts(list).map { it.trim() })
    }

    @Test
    fun allTariffTypesOffIsRefused() {
        val filter = start(FilterActivity::class.java)
        waitFor { tariffs(filter).size == 3 }
        // Unchecking all three must be refused with a toast, and the screen stays open.
        tariffs(filter).forEach { it.performClick() }
        filter.findViewById<android.view.View>(R.id.save).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("At least one tariff type must stay on", ShadowToast.getTextOfLatestToast())
        assertFalse(filter.isFinishing)
    }

    @Test
    fun cityIsChosenFromTheFilteredList() {
        val select = start(CitySelectActivity::class.java)
        val list = select.findViewById<ListView>(R.id.listview)
        waitFor { list.adapter.count == 2 }
        // Typing "Sam" narrows the two cities to one.
        select.findViewById<EditText>(R.id.filter).setText("Sam")
        waitFor { list.adapter.count == 1 }
        shadowOf(list).performItemClick(0)
        waitFor { select.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(select).resultCode)
        // The chosen city is returned with force_update set and also stored as "cityname".
        assertTrue(shadowOf(select).resultIntent.getBooleanExtra("force_update", false))
        assertEquals("Samara", appComponent(app).prefs.getString("cityname", null))
    }

    /**
     * Lays the list out at 1000 by 3000 and joins the texts of the group_name, group_count and
     * order_route views found in each row. Ids a row lacks are skipped, so a header gives "Zones"
     * and a group gives "Center 3".
     */
    private fun texts(list: RecyclerView): List<String> {
        list.measure(0, 0)
        list.layout(0, 0, 1000, 3000)
        return (0 until list.childCount).map { i ->
            val row = list.getChildAt(i)
            listOfNotNull(R.id.group_name, R.id.group_count, R.id.order_route).mapNotNull { row.findViewById<TextView>(it)?.text?.toString() }.joinToString(" ")
        }
    }

    /**
     * The profile must be set before the main screen starts, so the orders tab loads its groups.
     */
    private fun openGroups(): MainActivity {
        profileComponent(app).profile.value = Profile("101", "Ivan Petrov")
        return start(MainActivity::class.java)
    }

    @Test
    fun ordersTabShowsGroupsWithCountsAndOpensTheirScreens() {
        val main = openGroups()
        val list = main.findViewById<RecyclerView>(R.id.tarrif_list)
        waitFor { texts(list).size == 7 }
        // Seven rows: two headers, each followed by its groups. Zone rows are Center, Airport and
        // Station.
        assertEquals(listOf("Order lists", "All orders 4", "Advance orders 1", "Zones", "Center 3", "Airport 0", "Station 0"), texts(list))

        // Row 4 is "Center 3". It opens the order list with zone info whose key is "center".
        list.getChildAt(4).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(OrderListActivity::class.java.name, opened.component!!.className)
        assertEquals("center", opened.getParcelableExtra<ZoneInfo>("extra_zone_info")!!.item.key)

        // The header rows carry the buttons: filter on "Order lists" and sort on "Zones". The sort
        // screen gets type "zones".
        list.getChildAt(0).findViewById<View>(R.id.group_filter).performClick()
        assertEquals(FilterActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        list.getChildAt(3).findViewById<View>(R.id.group_sort).performClick()
        val sort = shadowOf(app).nextStartedActivity
        assertEquals(ManageZonesActivity::class.java.name, sort.component!!.className)
        assertEquals("zones", sort.getStringExtra("type"))
    }

    /**
     * A null key starts the screen without "extra_zone_info". Otherwise the zone info names the
     * list "All orders" with a count of "3".
     */
    private fun orderList(key: String?): OrderListActivity {
        val intent = Intent(app, OrderListActivity::class.java)
        if (key != null) intent.putExtra("extra_zone_info", ZoneInfo(ZoneItem(key, "All orders"), ZoneStats("3", null), true))
        return Robolectric.buildActivity(OrderListActivity::class.java, intent).setup().get()
    }

    @Test
    fun orderListIsSearchedAndOpensTheOrderCard() {
        val screen = orderList("-12")
        val list = screen.findViewById<RecyclerView>(R.id.rv_orders)
        waitFor { texts(list).size == 4 }
        assertEquals("All orders", screen.findViewById<Toolbar>(R.id.toolbar).title)
        val search = screen.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search)
        // The search item must be expanded before its SearchView takes a query. Submitting
        // "airport" leaves one route.
        search.expandActionView()
        (search.actionView as SearchView).setQuery("airport", true)
        waitFor { texts(list).size == 1 }
        assertEquals(listOf("Station square → Airport"), texts(list).map { it.trim() })

        list.getChildAt(0).performClick()
        // The click's work is posted, so the main looper is run before reading the started
        // activity.
        shadowOf(Looper.getMainLooper()).idle()
        val card = shadowOf(screen).nextStartedActivityForResult
        assertEquals("com.priravik.driver.feature.order.OrderActivity", card.intent.component!!.className)
        assertEquals(102L, card.intent.getLongExtra("order_id", 0))
        // The card is started for a result with request code 223 and order id 102.
        assertEquals(223, card.requestCode)
    }

    @Test
    fun orderListWithoutAZoneCloses() {
        val screen = orderList(null)
        // Without zone info, the screen finishes during setup and shows a toast.
        assertTrue(screen.isFinishing)
        assertEquals("The zone is unknown, try again", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Measures exactly at 1000 by 2000 so the ListView lays out its children. It takes the
     * vertical middle of the target child and sends DRAG_STARTED, then DROP at that height. Both
     * events carry the source position as local state. drop(list, 2, 0) moves the third row to the
     * top.
     */
    private fun drop(list: android.widget.ListView, from: Int, to: Int) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        val y = list.getChildAt(to).let { (it.top + it.bottom) / 2f }
        list.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(from).build())
        list.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setX(10f).setY(y).setLocalState(from).build())
    }

    @Test
    fun zonesAreReorderedFromTheTabAndSaved() {
        val main = openGroups()
        waitFor { texts(main.findViewById(R.id.tarrif_list)).size == 7 }
        main.findViewById<RecyclerView>(R.id.tarrif_list).getChildAt(3).findViewById<View>(R.id.group_sort).performClick()
        val sort = Robolectric.buildActivity(ManageZonesActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val list = sort.findViewById<android.widget.ListView>(R.id.listview)
        waitFor { list.adapter?.count == 3 }
        drop(list, 2, 0)
        sort.findViewById<View>(R.id.save).performClick()
        assertEquals("The order is saved", ShadowToast.getTextOfLatestToast())
        // The new order is stored newline-joined: Station, Center, Airport.
        assertEquals("Station\nCenter\nAirport", appComponent(app).prefs.getString("zones_order", null))
        assertEquals(Activity.RESULT_OK, shadowOf(sort).resultCode)
        val tab = openGroups().findViewById<RecyclerView>(R.id.tarrif_list)
        // Skipping the first four rows (two headers and two order groups) leaves the zones. They
        // must follow the saved order.
        waitFor { texts(tab).drop(4) == listOf("Station 0", "Center 3", "Airport 0") }
    }

    /**
     * Each child of these lists is a single TextView, read after an exact 1000 by 3000 layout.
     */
    private fun rows(list: android.widget.ListView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 3000)
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun zoneOrdersArePolledAndCachedForAFavouriteZone() {
        // Marks "center" as a favourite zone and empties its cache. After loading, the cache's
        // second component holds the three orders.
        AppState.favouriteZoneIds = arrayOf("center")
        AppState.zoneOrdersCache.clear()
        val screen = Robolectric.buildActivity(OrdersActivity::class.java, Intent(app, OrdersActivity::class.java).putExtra("zone", Zone("center", "Center"))).setup().get()
        val list = screen.findViewById<android.widget.ListView>(R.id.listview)
        waitFor { rows(list).size == 3 }
        assertEquals("Lenina 1 → Pushkina 5, 350", rows(list)[0])
        assertEquals(3, AppState.zoneOrdersCache["center"]!!.second.size)
        // The list loads without a session; sign-in is only needed for the card opened next.
        loginComponent(app).loginRepository.signIn("driver1", "secret")
        list.performItemClick(list.getChildAt(0), 0, 0)
        // peekNextStartedActivity waits without consuming, so the following call still takes the
        // card intent.
        waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        val card = shadowOf(screen).nextStartedActivity
        assertEquals("Lenina 1 → Pushkina 5, 350", card.getParcelableExtra<BindingItem>("order")!!.value)
        val order = Robolectric.buildActivity(OrderActivity::class.java, card).setup().get()
        waitFor { order.findViewById<android.view.View>(R.id.order_id)?.isShown == true }
        // Finishing the first screen before the second case keeps its polling from mixing with the
        // next screen.
        screen.finish()

        // Started without a "zone" extra, the screen closes during setup with the unknown-zone
        // toast.
        val noZone = Robolectric.buildActivity(OrdersActivity::class.java).setup().get()
        assertTrue(noZone.isFinishing)
        assertEquals("The zone is unknown, try again", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun nearbySubzoneStartsTheShiftAndGoesToHistory() {
        AppState.shiftState = null
        // shiftState is cleared first, so the state the screen sees comes from sign-in.
        loginComponent(app).loginRepository.signIn("driver1", "secret") // the session sets the shift state
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        // A fix with the current wall time and elapsed time is set as the last location, alongside
        // the granted permission.
        AppState.lastLocation = Location("gps").apply {
            latitude = 55.7961; longitude = 49.1064; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        val screen = start(ChangeZoneActivity::class.java)
        val list = screen.findViewById<android.widget.ListView>(R.id.listview)
        waitFor { rows(list).size == 4 }
        // Nearby subzones follow the two fixed rows, History and All zones.
        assertEquals(listOf("History", "All zones", "Center: Kremlin", "Center: Bauman street"), rows(list))
        shadowOf(list).performItemClick(2)
        // Picking "Center: Kremlin" returns result code 100 with subzone "center-1". It is also
        // saved to "zoneshist" as id#name.
        assertEquals(100, shadowOf(screen).resultCode)
        assertEquals("center-1", shadowOf(screen).resultIntent.getParcelableExtra<BindingItem>("subzone")!!.id)
        assertEquals("center-1#Center: Kremlin", appComponent(app).prefs.getString("zoneshist", null))
    }

    @Test
    fun zoneIsChosenFromAllZonesAndItsSubzones() {
        AppState.shiftState = "EMPTY"
        // With these extras the list holds only the three zones.
        val screen = Robolectric.buildActivity(ChangeZoneActivity::class.java, Intent(app, ChangeZoneActivity::class.java).putExtra("noloc", 1).putExtra("zonesonly", 1)).setup().get()
        val list = screen.findViewById<android.widget.ListView>(R.id.listview)
        waitFor { rows(list).size == 3 }
        assertEquals(listOf("Center", "Airport", "Station"), rows(list))
        shadowOf(list).performItemClick(0)
        // Picking a zone starts SubzonesActivity for a result. That request is built here, and its
        // result is passed back with receiveResult.
        val request = shadowOf(screen).nextStartedActivityForResult.intent
        val subzones = Robolectric.buildActivity(SubzonesActivity::class.java, request).setup().get()
        val sub = subzones.findViewById<android.widget.ListView>(R.id.listview)
        waitFor { rows(sub).size == 2 }
        shadowOf(sub).performItemClick(1)
        assertEquals(100, shadowOf(subzones).resultCode)
        shadowOf(screen).receiveResult(request, 100, shadowOf(subzones).resultIntent)
        assertTrue(screen.isFinishing)
        // The forwarded result finishes the chooser with the second subzone, "center-2".
        assertEquals("center-2", shadowOf(screen).resultIntent.getParcelableExtra<BindingItem>("subzone")!!.id)
    }

    @Test
    fun zoneEditorLocksResetsAndSendsTheDestinationFilter() {
        AppState.shiftState = "EMPTY"
        AppState.status = "EMPTY"
        val zones = Robolectric.buildActivity(ChangeZoneActivity::class.java, Intent(app, ChangeZoneActivity::class.java).putExtra("noloc", 1)).setup().get()
        waitFor { rows(zones.findViewById(R.id.listview)).size == 4 }
        // The first action-bar button opens the zone editor for a result.
        zones.findViewById<PriravikActionBar>(R.id.actionbar).getActionView(0)!!.performClick()
        val editor = Robolectric.buildActivity(ManageZonesActivity::class.java, shadowOf(zones).nextStartedActivityForResult.intent).setup().get()
        val list = editor.findViewById<android.widget.ListView>(R.id.listview)
        // Also waits for the destination-filter checkbox to load as checked.
        waitFor { list.adapter?.count == 3 && editor.findViewById<android.widget.CheckBox>(R.id.filter).isChecked }
        // The first drop leaves the order unchanged. After the first action button is pressed, the
        // same drop moves Station to the top.
        drop(list, 2, 0)
        assertEquals(listOf("Center", "Airport", "Station"), rows(list))
        val bar = editor.findViewById<PriravikActionBar>(R.id.actionbar)
        bar.getActionView(0)!!.performClick()
        drop(list, 2, 0)
        assertEquals(listOf("Station", "Center", "Airport"), rows(list))
        list.getChildAt(1).performClick()
        // Saving with the filter on shows the destination-filter toast and stores the edited
        // order.
        editor.findViewById<View>(R.id.save).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "The destination filter is saved" }
        assertEquals("Station\nCenter\nAirport", appComponent(app).prefs.getString("zones_order", null))

        // The second action button asks to restore the server order. Confirming it and running the
        // main looper brings back Center, Airport, Station.
        bar.getActionView(1)!!.performClick()
        val reset = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals("Restore the order the server gives?", shadowOf(reset).message)
        reset.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Center", "Airport", "Station"), rows(list))
    }

    @Test
    fun cityIsPickedWithAllDirections() {
        // The title and flag given to createIntent make the list show "All directions" before the
        // cities.
        val intent = com.priravik.feature.change_city.pick_city.ui.PickCityActivity.createIntent(app, "Destination", true)
        val pick = Robolectric.buildActivity(com.priravik.feature.change_city.pick_city.ui.PickCityActivity::class.java, intent).setup().get()
        val list = pick.findViewById<android.widget.ListView>(R.id.listview)
        waitFor { list.adapter.count == 3 }
        assertEquals("Destination", pick.findViewById<TextView>(R.id.pick_city_title).text)
        assertEquals(listOf("All directions", "Kazan", "Samara"), rows(list))
        shadowOf(list).performItemClick(2)
        assertTrue(pick.isFinishing)
        // Picking the third row, Samara, finishes the screen with city_id 2.
        assertEquals(2, shadowOf(pick).resultIntent.getIntExtra("city_id", 0))
    }

    @Test
    fun pastOrderIsPickedToAttach() {
        // Without a session, the history screen shows the session-ended message in a dialog.
        var screen = start(OrdersHistoryActivity::class.java)
        waitFor { ShadowDialog.getLatestDialog() != null }
        assertEquals("The session has ended", (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString())

        loginComponent(app).loginRepository.signIn("driver1", "secret")
        screen = start(OrdersHistoryActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rvOrders)
        waitFor { texts(list).size == 1 }
        assertEquals("Gorkogo 3 → Mira 10", texts(list)[0].trim())
        list.getChildAt(0).performClick()
        assertTrue(screen.isFinishing)
        // Tapping the only past order finishes the screen and leaves it in the presenter's static
        // picked field.
        assertEquals(103L, OrdersHistoryPresenter.picked!!.id)
    }
}
