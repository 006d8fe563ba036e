/*
 * Packs the trip form's arguments into a Bundle and reads them back, one key per property under
 * the property's name. The two waypoints are stored as Parcelables.
 */
package navargs

import android.os.Bundle
import androidx.navigation.NavArgs
import com.priravik.model.waypoints.Waypoint

/** The trip form's arguments (Safe Args' shape): a [routeId] above 0 edits that trip; the rest fill the form (0 and "" for none). */
data class SharedIntercityFormFragmentArgs(
    val routeId: Long = 0L,
    val pointFrom: Waypoint? = null,
    val pointTo: Waypoint? = null,
    val carId: Long = 0L,
    val seatsCount: Int = 0,
    val departureTime: Long = 0L,
    val seatPrice: Int = 0,
    val comment: String = "",
) : NavArgs {
    fun toBundle() = Bundle().apply {
        putLong("routeId", routeId)
        putParcelable("pointFrom", pointFrom)
        putParcelable("pointTo", pointTo)
        putLong("carId", carId)
        putInt("seatsCount", seatsCount)
        putLong("departureTime", departureTime)
        putInt("seatPrice", seatPrice)
        putString("comment", comment)
    }

    companion object {
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle): SharedIntercityFormFragmentArgs {
            // Uses Waypoint's class loader so the Parcelable waypoints can be rebuilt when read.
            bundle.classLoader = Waypoint::class.java.classLoader
            // Missing keys read as 0 or null, and the comment reads as "". These match the
            // constructor defaults, so an empty bundle gives an all-default form.
            return SharedIntercityFormFragmentArgs(
                bundle.getLong("routeId"), bundle.getParcelable("pointFrom"), bundle.getParcelable("pointTo"), bundle.getLong("carId"),
                bundle.getInt("seatsCount"), bundle.getLong("departureTime"), bundle.getInt("seatPrice"), bundle.getString("comment") ?: "",
            )
        }
    }
}
