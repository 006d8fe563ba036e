package com.priravik.driver.feature.address

import com.priravik.driver.responses.WaypointResponse

/** The screen an address picked on the map or by search goes back to. */
interface AddressHost {
    fun onAddressSelected(requestCode: Int, waypoint: WaypointResponse)
}
