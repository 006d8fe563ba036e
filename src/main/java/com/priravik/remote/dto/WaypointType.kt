/*
 * Waypoint kind for the remote DTOs; kotlinx.serialization reads and writes each constant under
 * its SerialName string rather than its Kotlin name.
 */
package com.priravik.remote.dto

import kotlinx.serialization.SerialName

import kotlinx.serialization.Serializable

@Serializable
enum class WaypointType {
    @SerialName("finalPoint")
    ENDPOINT, //0
    @SerialName("city")
    INTERCITY_ENDPOINT, //1
    @SerialName("street")
    STREET, //2
    @SerialName("finalCity")
    CITY, //3
    @SerialName("coordinates")
    LAT_LON, //4
    @SerialName("dynamicPoint")
    DUMMY, //5
    @SerialName("unknown")
    UNKNOWN //6
}
