/*
 * Holds connection settings decoded from serialized fields, with defaults when fields are absent.
 */
package com.priravik.remote.dto.update_ex

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WsInfoDto(
    @SerialName("CanConnect")
    private val _canConnect: Int = 0,

    @SerialName("PingInterval")
    val pingInterval: Int = 0,

    @SerialName("Host")
    val host: String? = null,
) {
    /**
     * True only when the raw value is exactly 1.
     */
    val canConnect: Boolean
        get() = _canConnect == 1
}
