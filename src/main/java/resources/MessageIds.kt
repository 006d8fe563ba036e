package resources

import com.priravik.driver.R

/** Texts shown for a request's outcome. */
object MessageIds {
    val defaultSuccess = R.string.request_done
    val serverFault = R.string.request_server_fault
    val requestFailed = R.string.request_failed
    val orderAcceptSuccess = R.string.order_accept_success
}
