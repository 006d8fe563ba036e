package com.priravik.shared.feature.shared_intercity

import android.content.Context
import android.content.Intent
import com.priravik.model.waypoints.Waypoint

/** What the trip form takes from the app: the screen that picks a trip's end. */
fun interface SharedIntercityDependencies {
    /** The picker answers with the extras "extra_waypoint" and "extra_position" ([position]: 0 departure, 1 arrival). */
    fun addressPickerIntent(context: Context, waypoint: Waypoint?, position: Int): Intent
}
