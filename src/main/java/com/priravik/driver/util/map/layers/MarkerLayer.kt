package com.priravik.driver.util.map.layers

import com.priravik.driver.feature.map.PointsLayer
import com.priravik.driver.util.map.GeoPoint

/** One car's marker. */
class MarkerLayer : PointsLayer(0xFF1E88E5.toInt()) {
    fun setLocation(location: GeoPoint) {
        clear()
        put("car", location.latitude, location.longitude)
    }
}
