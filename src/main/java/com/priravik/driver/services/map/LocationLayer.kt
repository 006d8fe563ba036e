package com.priravik.driver.services.map

/** The driver's own position on a map. */
interface LocationLayer {
    enum class Mode {
        /** The position is shown; the camera is not held on it. */
        GEO
    }

    fun setMode(mode: Mode)
}
