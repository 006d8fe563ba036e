/*
 * Plain cancellation option with flags for message entry, calling the client and editing options.
 */
package com.priravik.remote.dto

data class CancelOrderType(
    val id: Long,
    val title: String,
    val description: String,
    val requireEnterMessage: Boolean,
    val canCallToClient: Boolean,
    val canEditOptions: Boolean,
    val reason: String
)
