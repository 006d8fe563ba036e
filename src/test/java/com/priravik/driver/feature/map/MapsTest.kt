package com.priravik.driver.feature.map

import android.app.Application
import android.os.Looper
import app.appComponent
import com.priravik.driver.R
import com.priravik.driver.feature.address.AddressSearchActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.DispatchServer

/** The map screens against the stub server: markers, camera and the server's alarms and cars. */
@RunWith(RobolectricTestRunner::class)
class MapsTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var server: DispatchServer

    @Before
    fun setUp() {
        server = DispatchServer(0).start()
        appComponent(app).prefs.edit().putString("server_url", server.url()).commit()
    }

    @After
    fun tearDown() = server.stop()

    private fun waitFor(check: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun showsOneMarkerById() {
        val activity = Robolectric.buildActivity(AddressSearchActivity::class.java).setup().get()
        val fragment = MapFragment().apply { arguments = MapFragmentArgs("7").toBundle() }
        activity.supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitNow()
        waitFor { MapUtils.toWgs84(fragment.mapView.focusPos).y > 1 }
        val focus = MapUtils.toWgs84(fragment.mapView.focusPos)
        assertEquals(55.7963, focus.y, 1e-6)
        assertEquals(49.1088, focus.x, 1e-6)
        assertNotNull(fragment.mapView.layers)
    }
}
