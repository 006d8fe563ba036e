/*
 * Serializable payload mapping the JSON key "OrderId" to a nullable order ID.
 */
package com.priravik.remote.dto.websocket.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChangeOrderData(
    @SerialName("OrderId")
    val orderId: Long?,
)
