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
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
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
        AppState.cities = null
    }

    @After
    fun tearDown() = server.stop()

    private fun waitFor(condition: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    private fun <T : Activity> start(cls: Class<T>): T = Robolectric.buildActivity(cls).setup().get()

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
        tariffs(filter)[1].performClick()
        filter.findViewById<android.view.View>(R.id.save).performClick()
        waitFor { filter.isFinishing }
        assertEquals("Tariff types saved", ShadowToast.getTextOfLatestToast())

        filter = start(FilterActivity::class.java)
        waitFor { tariffs(filter).size == 3 }
        assertEquals(listOf(true, false, true), tariffs(filter).map { it.isChecked })
    }

    @Test
    fun allTariffTypesOffIsRefused() {
        val filter = start(FilterActivity::class.java)
        waitFor { tariffs(filter).size == 3 }
        tariffs(filter).forEach { it.performClick() }
        filter.findViewById<android.view.View>(R.id.save).performClick()
        waitFor { filter.isFinishing }
        assertEquals("At least one tariff type must stay on", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cityIsChosenFromTheFilteredList() {
        val select = start(CitySelectActivity::class.java)
        val list = select.findViewById<ListView>(R.id.listview)
        waitFor { list.adapter.count == 2 }
        select.findViewById<EditText>(R.id.filter).setText("Sam")
        waitFor { list.adapter.count == 1 }
        shadowOf(list).performItemClick(0)
        waitFor { select.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(select).resultCode)
        assertTrue(shadowOf(select).resultIntent.getBooleanExtra("force_update", false))
        assertEquals("Samara", appComponent(app).prefs.getString("cityname", null))
    }
}
