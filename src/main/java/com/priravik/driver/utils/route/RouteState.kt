package com.priravik.driver.utils.route

/** How far along the drawn route the driver is; starts again with each new route. */
object RouteState {
    @JvmStatic
    var passedPoints = 0

    @JvmStatic
    fun reset() {
        passedPoints = 0
    }
}
