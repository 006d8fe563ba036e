package Ga

import L9.LocationValidator
import android.location.Location
import i9.Settings

/**
 * Watches the driver on the order's route: [update] takes the route points and tells whether the
 * last valid position is farther from every point than the allowed deviation ([isOffRoute]), and
 * the route's length from that position on ([getDistance], metres).
 */
object RouteMonitor {
    private var offRoute = false
    private var distance = 0f

    fun update(points: List<Location>, params: Settings.RouteParams, active: Int, validator: LocationValidator) {
        val position = validator.lastValid()
        offRoute = active == 1 && position != null && points.isNotEmpty() && points.all { it.distanceTo(position) > params.maxDeviationMeters }
        distance = if (position == null || points.isEmpty()) 0f else
            position.distanceTo(points.first()) + points.zipWithNext { a, b -> a.distanceTo(b) }.sum()
    }

    fun isOffRoute() = offRoute

    fun getDistance() = distance
}
