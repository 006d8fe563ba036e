package session

import common.AppData
import common.DriverPhoto

/** The signed-in driver's session data. */
object Session {
    val currentPhoto: DriverPhoto? get() = AppData.driverPhoto
}
