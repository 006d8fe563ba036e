package location

import android.content.Context
import app.appComponent

/** Whether the app may use the location, as the driver last answered (kept as "location_granted"). */
class LocationAccess(context: Context) {
    private val prefs = appComponent(context).prefs

    fun onPermissionsResult(permissions: Array<String>, results: IntArray) {
        prefs.edit().putBoolean("location_granted", results.isNotEmpty() && results.all { it == 0 }).apply()
    }
}
