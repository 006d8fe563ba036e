package com.priravik.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A route point as the server sends it; toWaypoint() and Waypoint.toWaypointResponse() map it
 * to and from the app's Waypoint.
 */
@Serializable
data class WaypointResponse(
    @SerialName("Index") val index: Int? = null,
    @SerialName("IsItPoi") val isItPoi: Int? = null,
    @SerialName("Latitude") val latitude: Double? = null,
    @SerialName("Longitude") val longitude: Double? = null,
    @SerialName("MainAddress") val mainAddress: String = "",
    @SerialName("Hardway") val hardway: String? = null,
    @SerialName("SubAddress") val subAddress: String? = null,
    @SerialName("PlaceId") val placeId: Long? = null,
    @SerialName("PlaceName") val placeName: String? = null,
    @SerialName("PointType") val pointType: WaypointType = WaypointType.UNKNOWN,
    @SerialName("StreetId") val streetId: Long? = null,
    @SerialName("House") val house: String? = null,
    @SerialName("AddressId") val addressId: Long? = null,
    @SerialName("ZoneId") val zoneId: Long? = null,
    @SerialName("ExtraText") val extraText: String? = null,
    @SerialName("Timezone") val timezone: String? = null,
) {
    /** Present only when both coordinates are. */
    val location: GeoLocationPoint?
        get() = if (latitude != null && longitude != null) GeoLocationPoint(latitude, longitude) else null
}
