package com.priravik.driver.ui.interfaces

import com.priravik.driver.util.map.AlarmLayer
import com.priravik.driver.util.map.layers.MarkerLayer
import com.priravik.driver.utils.map.LocationController
import com.priravik.driver.utils.map.RouteDrawer
import com.priravik.driver.utils.map.layers.AutosLayer
import com.priravik.driver.utils.map.layers.OrderMarkerLayer

/** The map of the map tab, as its tab uses it. */
interface MapHost {
    fun getLocationController(): LocationController?
    fun getRouteDrawer(): RouteDrawer?
    fun getOrderMarkerLayer(): OrderMarkerLayer?
    fun getAutosLayer(): AutosLayer?
    val isCameraMovedByUser: Boolean

    /** The tab no longer uses the map. */
    fun release()
}

/** Hears the map tab's map. */
interface MapListener {
    fun onMapReady(mapHost: MapHost)
    fun onRouteChanged()
}

/** The map of the map screen (an alarm, a car), as the screen uses it. */
interface MapController {
    fun getMarkerLayer(): MarkerLayer
    fun getAlarmLayer(): AlarmLayer
}

/** A screen that shows that it is loading. */
interface ProgressDisplay {
    fun setProgressVisible(visible: Boolean)
}

/** A tab that logs its opening. */
interface ScreenTrackable {
    fun trackScreen()
}
