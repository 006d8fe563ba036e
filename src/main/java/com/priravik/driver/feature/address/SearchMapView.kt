package com.priravik.driver.feature.address

import android.location.Location
import com.priravik.driver.responses.WaypointResponse

/** The address search on the map, as its presenter drives it. */
interface SearchMapView {
    fun showAddress(address: WaypointResponse)
    fun showSearchResults(addresses: List<WaypointResponse>)
    fun getCurrentLocation(): Location
    fun getCityId2(): String
    fun setHomeCityId2(cityId: String)
    fun onError(e: Exception)
}
