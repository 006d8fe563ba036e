package t9

import android.content.Context
import android.location.Location
import android.provider.Settings

/** Whether the phone is in airplane mode. */
class AirModeRepository(private val context: Context) {
    fun isAirModeEnabled() = Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0
}

/** The current order's route: the points still ahead, and those the driver has passed. */
class CurrentOrderRepository {
    private val route = mutableListOf<Location>()
    private val completed = mutableListOf<Location>()

    fun setRoute(points: List<Location>) {
        route.clear()
        route += points
        completed.clear()
    }

    /** The first point ahead is reached: it moves to the passed ones. */
    fun pass() {
        if (route.isNotEmpty()) completed += route.removeAt(0)
    }

    fun getRoute(): List<Location> = route.toList()

    fun getCompletedRoute(): List<Location> = completed.toList()
}
