/*
 * Deserializes the list of cancel-order types; a missing "Types" key yields an empty list.
 */
package com.priravik.remote.dto

import base.BaseResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CancelOrderDetails(
    @SerialName("Types") val types: List<CancelOrderTypeDto> = emptyList()
) : BaseResponse()
