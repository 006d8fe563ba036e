/*
 * Checks the string map that the update-params factory builds for the periodic update request.
 * params() wires the generated UpdateParamsFactory_Factory with providers of fixed values: volume
 * 0.8, the music stream, advertising id ad-1 and a system state of 42. It also passes this
 * instance's CurrentOrderRepository, then calls create with the application and a reason. Without
 * an order id the map holds only device fields and no order key. With an order in MISSION_START
 * and a location away from the set route, it reports being off route. The AppState fields are
 * static, so clear() resets them after each test.
 */
package com.priravik.driver.order

import Da.StringUtils
import Ga.RouteMonitor
import Jj.GlobalFlags
import Kg.SoundStream
import Kg.SoundStreamSource
import Kg.SoundVolumeSource
import L9.LocationValidator
import android.location.Location
import bg.AdvertisingIdProvider
import ck.MobileCellHelper
import com.priravik.driver.app.AppState
import com.priravik.driver.feature.commandinvoker.command.UpdateParamsFactory_Factory
import com.priravik.remote.dto.update_ex.StatusDto
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import q2.Analytics
import t9.AirModeRepository
import t9.CurrentOrderRepository

/** The telemetry of the periodic update request: device, sound and location values, and the order's route check. */
@RunWith(RobolectricTestRunner::class)
class UpdateParamsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun clear() {
        AppState.orderId = null
        AppState.lastKnownLocation = null
        // orderStatus sits on a second AppState object in another package and is reset here too.
        i9.AppState.orderStatus = null
    }

    private fun location(lat: Double, lon: Double) = Location("gps").apply {
        latitude = lat; longitude = lon; accuracy = 5f; time = System.currentTimeMillis()
    }

    /**
     * The same repository is given to the factory through its provider, so a route set in a test
     * is the one the factory reads.
     */
    private val route = CurrentOrderRepository()

    /**
     * runBlocking makes params() return the finished map to the test synchronously.
     */
    private fun params(reason: String?) = runBlocking {
        UpdateParamsFactory_Factory.create(
            Provider { MobileCellHelper(app) }, Provider { AirModeRepository(app) }, Provider { Analytics() }, Provider { route },
            Provider { LocationValidator({ AppState.lastKnownLocation }) }, Provider { SoundVolumeSource { 0.8f } },
            Provider { SoundStreamSource { SoundStream.Music } }, Provider { AdvertisingIdProvider("ad-1") }, Provider { GlobalFlags { GlobalFlags.SystemState(42) } },
        ).get().create(app, reason)
    }

    @Test
    fun sendsTheDeviceStateWithoutAnOrder() {
        AppState.orderId = null
        val map = params(null)
        // A null reason comes out as normal.
        assertEquals("normal", map["reason"])
        assertEquals("ad-1", map["advertId"])
        assertEquals("42", map["stateTimestamp"])
        assertEquals("0", map["root"])
        // Only the prefix is checked: the 0.8 from the volume source, followed by a dash.
        assertTrue(map.getValue("vol").startsWith("0.8-"))
        assertTrue(map.containsKey("mem") && map.containsKey("gps") && map.containsKey("charging"))
        assertFalse(map.containsKey("order"))
        // 1536 bytes is one and a half kilobytes, which prints as 1.5K.
        assertEquals("1.5K", StringUtils.humanReadableByteCount(1536, StringBuilder()).toString())
    }

    @Test
    fun reportsLeavingTheOrdersRoute() {
        AppState.orderId = "104"
        i9.AppState.orderStatus = StatusDto.TypeDto.MISSION_START
        route.setRoute(listOf(location(55.79, 49.10), location(55.61, 49.28)))
        // Longitude 48.50 lies west of both route points, at 49.10 and 49.28, so this location is
        // off the route; the map then carries offRoute 1 and a positive dd.
        AppState.lastKnownLocation = location(55.70, 48.50)
        val map = params("timer")
        assertEquals("timer", map["reason"])
        assertEquals("104", map["order"])
        assertEquals("1", map["offRoute"])
        assertTrue(map.getValue("dd").toFloat() > 0)
        assertTrue(RouteMonitor.isOffRoute())
        // Latitude 55.70 is sent as 55.7.
        assertEquals("55.7", map["lat"])
    }
}
