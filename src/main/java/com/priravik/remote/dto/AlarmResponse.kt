/*
 * Coordinate pair plus optional text and s, named for Gson; under kotlinx serialization lat and
 * lon have no default, so they are required.
 */
package com.priravik.remote.dto

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class AlarmResponse(
    @JvmField
    @SerializedName("lat")
    val lat: Double,
    @JvmField
    @SerializedName("lon")
    val lon: Double,
    @JvmField
    @SerializedName("text")
    val text: String? = null,
    @JvmField
    @SerializedName("s")
    val s: String? = null
)
