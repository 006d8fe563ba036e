package directions

import com.google.gson.annotations.SerializedName

class DirectionPlace(@SerializedName("Id") val id: Int, @SerializedName("Name") val name: String)

/** A weekday, 1 (Monday) to 7. */
class DirectionDay(@SerializedName("Day") val dayOfWeek: Int) {
    val number get() = dayOfWeek
}

/** A route the driver wants intercity orders for: from a place to a place (or anywhere), on days, between two times. */
data class IntercityDirection(
    @SerializedName("Id") val id: Int,
    @SerializedName("Enabled") val enabled: Boolean,
    @SerializedName("Departure") val departure: DirectionPlace,
    @SerializedName("Destination") val destination: DirectionPlace?,
    @SerializedName("Days") val days: List<DirectionDay>,
    @SerializedName("TimeFrom") val timeFrom: String,
    @SerializedName("TimeTo") val timeTo: String,
) {
    val startTime get() = timeFrom
    val endTime get() = timeTo
}
