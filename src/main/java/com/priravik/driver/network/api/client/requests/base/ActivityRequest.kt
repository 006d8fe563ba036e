package com.priravik.driver.network.api.client.requests.base

import android.content.Context
import com.priravik.driver.R
import com.priravik.driver.app.RequestHost
import com.priravik.driver.app.RequestResult
import com.priravik.driver.common.ui.MessageHelper

/**
 * A named call that changes something, made from a screen ([host], an activity). Its answer is the
 * server's text. The base [onResult] reports the outcome on the host: the answer (or
 * [successMessage] when the answer is empty) on success, the reason on failure; with [forceUpdate]
 * a success also makes the host refresh the driver's state.
 */
open class ActivityRequest @JvmOverloads constructor(
    private val host: RequestHost,
    name: String,
    private val successMessage: String? = null,
    private val forceUpdate: Boolean = false,
) : BaseRequest<String>(name) {

    override fun onResult(result: String?, requestResult: RequestResult) {
        val context = host as? Context
        if (requestResult.success) {
            MessageHelper.show(context, result?.takeIf { it.isNotBlank() } ?: successMessage, false)
            if (forceUpdate) host.onForceUpdate()
        } else if (context != null) {
            val text = requestResult.message?.takeIf { it.isNotBlank() }
                ?: context.getString(if (requestResult.serverError) R.string.request_server_fault else R.string.request_failed)
            MessageHelper.show(context, text, false)
        }
        super.onResult(result, requestResult)
    }
}
