package status

/** The server's answer to a status command: whether it was done. */
typealias StatusResponse = com.priravik.driver.domain.model.StatusResponse
