package com.priravik.driver.app

/**
 * How one server call went. [success]: the server answered 2xx with an answer of the asked type.
 * [serverError]: the server answered, but with an error status or an answer that can't be read;
 * a failure without it is a connection failure (no answer at all). [message]: the server's or the
 * connection's reason for a failure. [raw]: the answer's text as it came, on success.
 */
open class RequestResult(
    @JvmField val success: Boolean,
    @JvmField val serverError: Boolean,
    @JvmField val code: Int,
    @JvmField val message: String?,
    @JvmField val raw: String?,
) {
    /** The same as [serverError], under the name older screens read. */
    @JvmField
    val error: Boolean = serverError

    constructor(other: RequestResult) : this(other.success, other.serverError, other.code, other.message, other.raw)
}

/** The result of a [com.priravik.driver.network.ApiRequest]. */
class ApiResult(result: RequestResult) : RequestResult(result)

/** The result of a [com.priravik.driver.data.DriverHelper]. */
class ApiResponse(result: RequestResult) : RequestResult(result)
