package location

import com.priravik.driver.app.AppState

/** The driver's last known location as call parameters ("lat", "lon", "acc"); empty without one. */
object LocationParams {
    @JvmStatic
    fun locationParamsMap(): Map<String, String> {
        val location = AppState.lastKnownLocation ?: return emptyMap()
        return mapOf("lat" to location.latitude.toString(), "lon" to location.longitude.toString(), "acc" to location.accuracy.toString())
    }
}
