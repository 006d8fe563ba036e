/*
 * Serializable payload with a nullable id and text, keyed by their property names.
 */
package com.priravik.remote.dto.websocket.data

import kotlinx.serialization.Serializable

@Serializable
data class OrderOfferData(
    val id: String?,
    val text: String?
)
