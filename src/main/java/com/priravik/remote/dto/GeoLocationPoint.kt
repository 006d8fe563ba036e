package com.priravik.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A point as the server takes and sends it, in degrees.
 */
@Serializable
data class GeoLocationPoint(
    @SerialName("Latitude") val latitude: Double,
    @SerialName("Longitude") val longitude: Double,
)
