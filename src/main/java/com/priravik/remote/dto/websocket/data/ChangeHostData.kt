/*
 * Serializable payload whose JSON key "url" is read into the host property.
 */
package com.priravik.remote.dto.websocket.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChangeHostData(
    @SerialName("url")
    val host: String,
)
