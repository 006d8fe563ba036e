package com.priravik.driver.util.map.layers

import com.priravik.driver.feature.map.PointsLayer
import com.priravik.driver.util.map.GeoPoint

/** One car's marker, in the nearby cars' colour (the driver's own is blue). */
class MarkerLayer : PointsLayer(0xFF5E35B1.toInt()) {
    fun setLocation(location: GeoPoint) {
        clear()
        put("car", location.latitude, location.longitude)
    }
}
