package com.priravik.driver.data

import location.LocationParams

/** The parameters every order call carries: the driver's location. */
object CommonParams {
    @JvmStatic
    fun get(): Map<String, String> = LocationParams.locationParamsMap()
}
