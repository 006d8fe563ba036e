package com.priravik.driver.services.map

import com.priravik.driver.util.map.GeoPoint

/** The camera of a map screen's map: where it looks, and when it comes to rest. */
interface MapController {
    interface CameraListener {
        /** The camera stopped moving. */
        fun onCameraIdle()
    }

    fun setCameraListener(listener: CameraListener?)

    /** The point in the middle of the map. */
    fun getCenter(): GeoPoint
}
