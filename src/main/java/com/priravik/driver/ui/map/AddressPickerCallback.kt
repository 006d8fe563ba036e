package com.priravik.driver.ui.map

import com.priravik.driver.responses.WaypointResponse

/** The address picker, as its list of found addresses tells it what the driver tapped. */
interface AddressPickerCallback {
    /** An address to take as it is. */
    fun onAddressSelected(address: WaypointResponse)

    /** A city (point type 3): later searches look in it. */
    fun onPointSelected(point: WaypointResponse)

    /** An address without coordinates: the full point is asked of the server by its key and type. */
    fun onPointRequested(pointId: String?, pointType: String?)

    fun onClearSearch()
}
