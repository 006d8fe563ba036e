/*
 * Translates waypoints between the remote WaypointResponse DTO and the shared Waypoint model, in
 * both directions. The enum extensions map WaypointType one-to-one by constant name onto the
 * routing enum imported as m_2, and each Waypoint conversion uses one of them for its type field.
 */
package com.priravik.remote.dto

import com.priravik.shared.model.waypoints.City
import com.priravik.shared.model.waypoints.Waypoint
import com.priravik.models.Position

import routing.WaypointType as m_2

/**
 * Exhaustive when expression: adding a constant to either enum stops compilation until both
 * mappings are updated.
 */
fun WaypointType.toNewWaypointType(): m_2 = when(this) {
    WaypointType.ENDPOINT -> m_2.ENDPOINT
    WaypointType.INTERCITY_ENDPOINT -> m_2.INTERCITY_ENDPOINT
    WaypointType.STREET -> m_2.STREET
    WaypointType.CITY -> m_2.CITY
    WaypointType.LAT_LON -> m_2.LAT_LON
    WaypointType.DUMMY -> m_2.DUMMY
    WaypointType.UNKNOWN -> m_2.UNKNOWN
}

fun m_2.toOldWaypointType(): WaypointType = when(this) {
    m_2.ENDPOINT -> WaypointType.ENDPOINT
    m_2.INTERCITY_ENDPOINT -> WaypointType.INTERCITY_ENDPOINT
    m_2.STREET -> WaypointType.STREET
    m_2.CITY -> WaypointType.CITY
    m_2.LAT_LON -> WaypointType.LAT_LON
    m_2.DUMMY -> WaypointType.DUMMY
    m_2.UNKNOWN -> WaypointType.UNKNOWN
}

/**
 * isItPoi arrives as an Int flag where only 1 means true; city is built only when both placeId and
 * placeName are non-null, so a name without an id yields null.
 */
fun WaypointResponse.toWaypoint(): Waypoint = Waypoint(
    index = index,
    type = this.pointType.toNewWaypointType(),
    isItPoi = this.isItPoi == 1,
    position = this.location?.let { Position(it.latitude, it.longitude) },
    city = if (placeId != null && placeName != null) City(placeId!!, placeName!!) else null,
    mainAddress = mainAddress,
    subAddress = subAddress,
    zoneId = zoneId,
    addressId = addressId,
    streetId = streetId,
    house = house,
    timezone = timezone
)

/**
 * Arguments are positional, so their order must match the WaypointResponse constructor; a null
 * position gives null latitude and longitude.
 */
fun Waypoint.toWaypointResponse() = WaypointResponse(
    index,
    if (isItPoi) 1 else 0,
    position?.latitude,
    position?.longitude,
    mainAddress,
    null,
    subAddress,
    city?.id,
    city?.name,
    type.toOldWaypointType(),
    streetId,
    house,
    null,
    zoneId,
    null,
    timezone
)
