/*
 * Serializable message with four nullable string fields and no defaults.
 */
package com.priravik.remote.dto.websocket

import kotlinx.serialization.Serializable

@Serializable
data class WebSocketMessage(
    val type: String?,
    val data: String?,
    val event: String?,
    val guid: String?
)
