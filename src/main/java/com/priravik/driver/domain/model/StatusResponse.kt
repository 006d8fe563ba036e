package com.priravik.driver.domain.model

/**
 * The server's answer to a command: whether it was done, the text to show the driver, and the id
 * of what the command made (a new ticket, for one).
 */
class StatusResponse(
    val success: Boolean = false,
    val message: String? = null,
    val id: Long? = null
)
