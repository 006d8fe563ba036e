package status

/** The server's answer to a status command: whether it was done. */
class StatusResponse(val success: Boolean = false)
