/*
 * Request body that serializes a phone number under the key Phone.
 */
package com.priravik.remote.dto.kaspro

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RequestKasproCodeBody(
    @SerialName("Phone") private val phone: String
)
