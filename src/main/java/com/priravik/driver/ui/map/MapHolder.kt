package com.priravik.driver.ui.map

import com.priravik.driver.services.map.LocationLayer
import com.priravik.driver.services.map.MapController

/** A screen's map once it is ready: its own-position layer and its camera. */
interface MapHolder {
    fun setMyLocationEnabled(enabled: Boolean)
    fun getLocationLayer(): LocationLayer
    fun getMap(): MapController
}

/** Hears that the map is ready. */
interface MapHolderCallback {
    fun onMapReady(map: MapHolder)
}
