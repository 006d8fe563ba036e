package common

/** The driver's photo: its address, a smaller preview, and whether it was approved. */
data class DriverPhoto(val url: String? = null, val previewUrl: String? = null, val isApproved: Boolean = false)

/** What the app knows of the driver between screens. */
object AppData {
    /** The photo the profile last loaded; null before. */
    @Volatile
    var driverPhoto: DriverPhoto? = null
}
