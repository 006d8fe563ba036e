package r9

/** The server answered a request with an error status [code]. */
class ServerException(val code: Int, message: String?) : Exception(message)
