package com.priravik.remote.dto.update_ex

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The current order in an update, as far as the app reads it.
 */
@Serializable
data class OrderInfoDto(
    @SerialName("DateStart") val dateStart: String? = null,
)
