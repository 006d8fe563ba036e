package com.priravik.driver.domain.model

import com.google.gson.annotations.SerializedName

/**
 * A support ticket of the driver: its type, its state (a locked ticket waits for the operator,
 * a closed one is done) and its messages, newest first.
 */
data class Ticket(
    var id: String? = null,
    val typeId: String? = null,
    val typeText: String? = null,
    var isLocked: Boolean = false,
    val isClosed: Boolean = false,
    val canAttachOrder: Boolean = false,
    val messages: List<TicketMessage> = emptyList(),
)

/** A message of a ticket: the driver's ([isMine]) or the operator's, with the order attached to it. */
data class TicketMessage(
    val id: Long = 0,
    val text: String? = null,
    val date: String? = null,
    val isMine: Boolean = false,
    val order: AttachedOrder? = null,
)

/** A type of ticket the driver can open. */
data class TicketType(val id: String, @SerializedName("name") val name: String)
