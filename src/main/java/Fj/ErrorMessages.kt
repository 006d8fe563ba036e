package Fj

import com.priravik.driver.R

/** Texts for a failed request. */
object ErrorMessages {
    @JvmField
    val ServerError = R.string.request_server_fault

    @JvmField
    val GenericError = R.string.request_failed
}
