package com.priravik.driver.app

/** The events of the driver's background service (each with its sound and vibration), by number. */
object Events {
    const val EVENT_ORDER_OFFERED = 1
    const val EVENT_DRIVER_LATE = 2
}
