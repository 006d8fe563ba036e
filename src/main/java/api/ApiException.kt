package api

/** The server answered, with an error status [code]. */
class ApiException(val code: Int, message: String) : Exception(message)
