package driverinfo

/**
 * One row of the driver's profile as the server gives it: its type (what a tap does: Driver_PhoneNumber,
 * Driver_Email, Driver_Car, Driver_Inn, Driver_rating, photo_review, DRIVER_PROMOCODE_n...), title,
 * value and description; whether it is a photo, an action button (sign out), copyable, a link or
 * editable; for an editable number its prefix and length (0: any).
 */
data class DriverInfoItem(
    val type: String? = null,
    val title: String? = null,
    val value: String = "",
    val description: String? = null,
    val isPhoto: Boolean = false,
    val isAction: Boolean = false,
    val isCopyable: Boolean = false,
    val isLink: Boolean = false,
    val isEditable: Boolean = false,
    val prefix: String = "",
    val maxLength: Int = 0,
) {
    /** The row's type, as the screen names it. */
    val key: String? get() = type

    /** What a long press copies. */
    val copyValue: String get() = value
}
