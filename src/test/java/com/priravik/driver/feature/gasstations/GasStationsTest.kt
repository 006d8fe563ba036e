/*
 * Drives the gas-station activity under Robolectric against a local DispatchServer. setUp resets
 * the cached view model factory, starts a fresh server, stores its address under "server_url" and
 * places the driver at a fixed point. tearDown clears that location and stops the server, because
 * both live in process-wide state that outlasts a test. The helpers wait for adapters to reach
 * expected counts and tap rows by their visible text, so each test walks the same path: station
 * list, station card, pump, fuel, then sum or litres.
 */
package com.priravik.driver.feature.gasstations

import android.app.Application
import android.content.DialogInterface
import android.location.Location
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.appComponent
import com.google.android.material.textfield.TextInputLayout
import com.priravik.R
import com.priravik.driver.app.AppState
import com.priravik.driver.domain.model.gasstations.GasStation
import com.priravik.driver.feature.map.BaseMapView
import com.priravik.driver.feature.map.MapUtils
import com.priravik.driver.feature.gasstations.station.GasStationFragment
import com.priravik.driver.widget.edittext.FormatEditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stubs.DispatchServer
import java.time.Duration

/** Gas stations near the driver on the map, narrowed by fuel filters; one station's pump, fuel, amount and refuelling. */
@RunWith(RobolectricTestRunner::class)
class GasStationsTest {
    /**
     * Read on each access rather than stored, because Robolectric gives every test a new
     * Application.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var server: DispatchServer

    @Before
    fun setUp() {
        // The default view model factory keeps the first Application it is given (one per process
        // on a device); Robolectric makes one per test, so an earlier test's would reach the
        // view models here, with that test's (stopped) server in its settings.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // Started before url() is read, so the preference below holds the address this server
        // actually serves.
        server = DispatchServer(0).start()
        // commit() writes synchronously, so the address is stored before any activity or view
        // model reads it; apply() could still be pending.
        appComponent(app).prefs.edit().putString("server_url", server.url()).commit()
        // The driver's position near the stations; one test later moves it to bring up the
        // far-from-station confirmation.
        AppState.lastLocation = Location("gps").apply { latitude = 55.79; longitude = 49.12 }
    }

    @After
    fun tearDown() {
        // AppState is static, so a location left here would reach the next test.
        AppState.lastLocation = null
        server.stop()
    }

    private fun waitFor(condition: () -> Boolean) = com.priravik.driver.waitFor(java.time.Duration.ofMillis(50), condition)

    /**
     * Reads the adapter's item list rather than the laid-out rows, so off-screen items count too;
     * a null list gives an empty result, and non-station items fall back to toString().
     */
    private fun RecyclerView.names() = (adapter as com.priravik.driver.widget.adapter.ItemAdapter<*, *>).items.orEmpty().map { (it as? GasStation)?.name ?: it.toString() }

    /**
     * Collects the text of every TextView under the view, depth-first in child order; views that
     * are neither text nor groups add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun click(list: RecyclerView, text: String) {
        // A RecyclerView creates child rows only when laid out, so it is measured and given 1000
        // by 1000 pixels before the rows are searched; first then throws if no row holds a
        // TextView whose whole text equals the one given.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        (0 until list.childCount).map { list.getChildAt(it) }.first { text in texts(it) }.performClick()
    }

    /**
     * setup() takes the activity through create, start and resume; visible() attaches its window
     * so its views can be laid out and clicked.
     */
    private fun openMap() = Robolectric.buildActivity(GasStationsActivity::class.java).setup().visible().get()

    /** The map's first card, tapped: the station screen the graph's action opens. */
    private fun openStation(): View {
        val activity = openMap()
        val stations = activity.findViewById<RecyclerView>(R.id.rv_gas_stations)
        waitFor { stations.adapter!!.itemCount == 2 }
        click(stations, "Fuel One")
        val host = activity.supportFragmentManager.findFragmentById(R.id.gas_stations_host) as NavHostFragment
        // The tap navigates inside the NavHostFragment; the station screen's view is read only
        // once it has become the primary fragment there.
        waitFor { host.childFragmentManager.primaryNavigationFragment is GasStationFragment }
        val station = host.childFragmentManager.primaryNavigationFragment!!.requireView()
        waitFor { station.findViewById<RecyclerView>(R.id.rv_gas_pumps).adapter!!.itemCount == 2 }
        return station
    }

    private fun View.type(id: Int, text: String) {
        findViewById<FormatEditText>(id).setText(text)
        // The condition holds at once; the call only gives the shared helper its pass, so the
        // fields recomputed from this text are ready when read.
        waitFor { true }
    }

    /** Taps the pump, waits for the fuels it pours ([fuels] of them) and taps [fuel]. */
    private fun View.pick(pump: String, fuels: Int, fuel: String) {
        click(findViewById(R.id.rv_gas_pumps), pump)
        // The fuel list refills for the tapped pump; waiting for its count keeps the next click
        // off the previous pump's rows.
        waitFor { findViewById<RecyclerView>(R.id.rv_fuel_types).adapter!!.itemCount == fuels }
        click(findViewById(R.id.rv_fuel_types), fuel)
    }

    @Test
    fun stationsNearbyFilteredByFuel() {
        val activity = openMap()
        val stations = activity.findViewById<RecyclerView>(R.id.rv_gas_stations)
        val filters = activity.findViewById<RecyclerView>(R.id.rv_gas_filters)
        waitFor { stations.adapter!!.itemCount == 2 }
        assertEquals(listOf("Fuel One", "Diesel Point"), stations.names())
        // the map opens on the driver; "Me" keeps it there
        assertEquals(55.79, MapUtils.toWgs84(activity.findViewById<BaseMapView>(R.id.map_view).focusPos).y, 1e-6)
        activity.findViewById<View>(R.id.map_track).performClick()

        // Diesel alone narrows the list to the one station that sells it.
        click(filters, "Diesel")
        waitFor { stations.adapter!!.itemCount == 1 }
        assertEquals(listOf("Diesel Point"), stations.names())

        // The second filter is added to Diesel, not swapped for it, and no station sells both, so
        // the list empties and a snackbar explains why.
        click(filters, "AI-95")
        waitFor { stations.adapter!!.itemCount == 0 }
        val root = activity.findViewById<ViewGroup>(R.id.coord_root)
        waitFor { "No stations sell the selected fuels" in texts(root) }
        (root.findViewById<View>(com.google.android.material.R.id.snackbar_action)).performClick()
        waitFor { stations.adapter!!.itemCount == 2 }
    }

    @Test
    fun stationPumpFuelSumOrLitresThenRefuelling() {
        val station = openStation()
        assertEquals("Fuel card: 3000.00 RUB", station.findViewById<TextView>(R.id.tv_virtual_card_balance).text.toString())
        station.pick("1", 2, "AI-95")
        // 1100 RUB gives 20.00 litres, so AI-95 at pump 1 costs 55 per litre; 10 litres then give
        // 550.00.
        station.type(R.id.set_sum, "1100")
        assertEquals("20.00", station.findViewById<FormatEditText>(R.id.net_liters).rawText)
        station.type(R.id.net_liters, "10.00")
        assertEquals("550.00", station.findViewById<FormatEditText>(R.id.set_sum).rawText)

        // 600 m from the station: the driver confirms first.
        AppState.lastLocation = Location("gps").apply { latitude = 55.79; longitude = 49.11 }
        station.findViewById<Button>(R.id.btn_start_refueling).performClick()
        // The start button opens a warning dialog instead of starting at once.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val warning = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("You seem to be far from the station. Start refuelling anyway?", warning.findViewById<TextView>(android.R.id.message)!!.text.toString())
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The server charges the card and the refuel screen shows its request.
        val root = station.rootView
        // The refuel screen replaces the station screen, so it is looked up from the root view,
        // and the lookup is nullable because it appears only after the server answers.
        waitFor { root.findViewById<TextView>(R.id.tv_refuel_request)?.text?.startsWith("Refuelling started: request ") == true }
        // 3000.00 minus the 550.00 ordered gives 2450.00.
        assertEquals("Fuel card: 2450.00 RUB", station.findViewById<TextView>(R.id.tv_virtual_card_balance).text.toString())
    }

    @Test
    fun anotherFuelKeepsTheLitresEnteredLast() {
        val station = openStation()
        station.pick("1", 2, "AI-95")
        station.type(R.id.net_liters, "10.00")
        click(station.findViewById(R.id.rv_fuel_types), "AI-92")
        waitFor { true }
        // The litres were entered last, so switching to AI-92 keeps 10.00 and recomputes the sum:
        // 500.00 means 50 per litre.
        assertEquals("10.00", station.findViewById<FormatEditText>(R.id.net_liters).rawText)
        assertEquals("500.00", station.findViewById<FormatEditText>(R.id.set_sum).rawText)
    }

    @Test
    fun theFlowSurvivesRecreation() {
        val controller = Robolectric.buildActivity(GasStationsActivity::class.java).setup().visible()
        // recreate() destroys and rebuilds the activity; the NavHostFragment is looked up again on
        // the new instance, whose graph must stand at the stations map.
        controller.recreate()
        val host = controller.get().supportFragmentManager.findFragmentById(R.id.gas_stations_host) as NavHostFragment
        assertEquals(R.id.stationsMapFragment, host.navController.currentDestination?.id)
    }

    @Test
    fun aSumAboveTheCardBalanceOrTooFewLitresIsRefused() {
        val station = openStation()
        station.pick("2", 1, "AI-95")
        station.type(R.id.set_sum, "5000")
        // 5000 is above the 3000.00 card balance, so the sum field shows an error and refuelling
        // cannot start.
        assertEquals("The sum is more than the fuel card balance", station.findViewById<TextInputLayout>(R.id.til_sum).error)
        assertFalse(station.findViewById<Button>(R.id.btn_start_refueling).isEnabled)
        station.type(R.id.set_sum, "110")
        // 110 is within the balance, so the sum error clears, but the litres it buys fall below
        // the station's minimum.
        assertNull(station.findViewById<TextInputLayout>(R.id.til_sum).error)
        assertEquals("Too few litres for this station", station.findViewById<TextInputLayout>(R.id.til_liters).error)
        assertFalse(station.findViewById<Button>(R.id.btn_start_refueling).isEnabled)
    }
}
