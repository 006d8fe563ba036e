/*
 * Map point layers for nearby cars and the current order's pick-up point.
 */
package com.priravik.driver.utils.map.layers

import com.priravik.driver.feature.map.PointsLayer
import com.priravik.driver.utils.map.RoutePoint
import com.priravik.driver.utils.map.markers.AutoMarker

/** The cars near the driver. */
class AutosLayer : PointsLayer(0xFF5E35B1.toInt()) {
    fun addMarker(marker: AutoMarker) {
        // A marker with no car adds nothing.
        val auto = marker.auto ?: return
        put(auto.id, auto.latitude, auto.longitude)
    }
}

/** The current order's pick-up point. */
class OrderMarkerLayer : PointsLayer(0xFFE53935.toInt()) {
    fun setPoint(point: RoutePoint) {
        // Clearing first keeps one pick-up point on the layer.
        clear()
        put("order", point.latitude, point.longitude)
    }
}
