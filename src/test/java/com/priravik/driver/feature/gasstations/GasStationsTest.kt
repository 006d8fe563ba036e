package com.priravik.driver.feature.gasstations

import android.app.Application
import android.location.Location
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.appComponent
import com.priravik.R
import com.priravik.driver.app.AppState2
import com.priravik.driver.domain.model.gasstations.GasStation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.DispatchServer
import java.time.Duration

/** Gas stations near the driver on the map, narrowed by fuel filters; a filter none sell offers a reset. */
@RunWith(RobolectricTestRunner::class)
class GasStationsTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var server: DispatchServer

    @Before
    fun setUp() {
        server = DispatchServer(0).start()
        appComponent(app).prefs.edit().putString("server_url", server.url()).commit()
        AppState2.lastLocation = Location("gps").apply { latitude = 55.79; longitude = 49.12 }
    }

    @After
    fun tearDown() {
        AppState2.lastLocation = null
        server.stop()
    }

    private fun waitFor(check: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun RecyclerView.names() = (adapter as com.priravik.driver.widget.adapter.ItemAdapter<*, *>).items.orEmpty().map { (it as? GasStation)?.name ?: it.toString() }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun clickFilter(list: RecyclerView, name: String) {
        list.measure(0, 0); list.layout(0, 0, 1000, 200)
        (0 until list.childCount).map { list.getChildAt(it) }.first { (it as TextView).text == name }.performClick()
    }

    @Test
    fun stationsNearbyFilteredByFuel() {
        val activity = Robolectric.buildActivity(GasStationsActivity::class.java).setup().visible().get()
        val stations = activity.findViewById<RecyclerView>(R.id.rv_gas_stations)
        val filters = activity.findViewById<RecyclerView>(R.id.rv_gas_filters)
        waitFor { stations.adapter!!.itemCount == 2 }
        assertEquals(listOf("Fuel One", "Diesel Point"), stations.names())

        clickFilter(filters, "Diesel")
        waitFor { stations.adapter!!.itemCount == 1 }
        assertEquals(listOf("Diesel Point"), stations.names())

        clickFilter(filters, "AI-95")
        waitFor { stations.adapter!!.itemCount == 0 }
        val root = activity.findViewById<ViewGroup>(R.id.coord_root)
        waitFor { "No stations sell the selected fuels" in texts(root) }
        (root.findViewById<View>(com.google.android.material.R.id.snackbar_action)).performClick()
        waitFor { stations.adapter!!.itemCount == 2 }
    }
}
