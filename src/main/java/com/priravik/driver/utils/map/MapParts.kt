package com.priravik.driver.utils.map

import android.content.Context
import com.priravik.driver.feature.map.MapController
import com.priravik.driver.feature.map.MyLocationComponent
import com.priravik.driver.model.Route
import com.priravik.driver.responses.WaypointResponse
import com.priravik.driver.util.map.MapChecker

/** A point of a route: latitude, longitude. */
data class RoutePoint(val latitude: Double, val longitude: Double)

/** The kinds of route the map tab draws: the order's route, the way to the client. */
enum class RouteType { TYPE_1, TYPE_2 }

/** The driver's own position on the map tab's map. */
class LocationController : MyLocationComponent(), com.priravik.driver.services.map.LocationLayer {
    override fun setMode(mode: com.priravik.driver.services.map.LocationLayer.Mode) = setTracking(false)
}

/** The route on the map tab's map, with its stops. */
class RouteDrawer : MapController() {
    private var route: List<RoutePoint>? = null
    private var type = RouteType.TYPE_1

    fun setRouteType(type: RouteType) {
        this.type = type
    }

    override fun routeColor(): Int = if (type == RouteType.TYPE_2) 0xFF2E7D32.toInt() else super.routeColor()

    fun hasRoute(route: List<RoutePoint>?): Boolean = route != null && route == this.route

    fun drawRoute(route: List<RoutePoint>) {
        this.route = route
        setRoute(route.flatMap { listOf(it.latitude, it.longitude) }.toDoubleArray())
        redraw()
    }

    fun drawStops(stops: List<Route.Point>) {
        setAddresses(stops.map { WaypointResponse().apply { latitude = it.latitude; longitude = it.longitude; mainAddress = it.address } })
        redraw()
    }

    fun clear() {
        route = null
        setRoute(null)
        setAddresses(null)
        redraw()
    }
}

/** Whether the map tab can show its map, or must ask for its permissions first. */
object MapUtils {
    @JvmStatic
    fun isMapAvailable(context: Context?): Boolean = context != null && MapChecker.isAvailable(context)

    @JvmStatic
    fun isMemoryPermissionRequired(context: Context?): Boolean = context != null && MapChecker.needsPermission(context)
}
