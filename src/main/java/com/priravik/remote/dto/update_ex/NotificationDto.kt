/*
 * Decodes a notification's optional Title and Content keys, each defaulting to null when absent.
 */
package com.priravik.remote.dto.update_ex

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NotificationDto(

    @SerialName("Title") val title: String? = null,
    @SerialName("Content") val content: String? = null
)
