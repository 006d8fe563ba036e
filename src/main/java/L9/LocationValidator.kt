package L9

import android.location.Location

/** The driver's last position that can be trusted: not older than [maxAgeMs], not less accurate than [maxAccuracy] metres. */
class LocationValidator(private val last: () -> Location?, private val maxAgeMs: Long = 60_000, private val maxAccuracy: Float = 100f) {
    fun lastValid(): Location? = last()?.takeIf {
        (!it.hasAccuracy() || it.accuracy <= maxAccuracy) && System.currentTimeMillis() - it.time <= maxAgeMs
    }
}
