package com.priravik.driver.utils.map.markers

import com.priravik.driver.model.AutoItem

/** The marker of a car near the driver. */
class AutoMarker {
    var auto: AutoItem? = null
}
