/*
 * Holds driver state decoded from the JSON keys Offset, Flags and Navigators, and any missing key
 * falls back to 0 or empty.
 */
package com.priravik.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DriverState(
    @SerialName("Offset") val offset: Long = 0,
    @SerialName("Flags") val flags: Map<String, String> = emptyMap(),
    @SerialName("Navigators") val navigators: List<Navigator> = emptyList()
)
