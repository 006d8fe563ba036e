/*
 * Sends a hidden POST with an empty body to mark an order's arrival time as expired, and runs a
 * callback only on a successful status response. The builder collects the order id and callback.
 * build() fills the inherited request fields and creates the command, which keeps the builder so
 * it can reach the callback once the response arrives.
 */
package com.priravik.driver.ui.controls.start

import com.priravik.driver.feature.commandinvoker.command.common.request.EventArgs
import com.priravik.driver.feature.commandinvoker.command.common.request.RequestMethod
import com.priravik.driver.feature.commandinvoker.command.common.request.StatusRequestCommand
import command.Command
import http.createRequestBody
import okhttp3.RequestBody
import status.StatusResponse
import kotlin.properties.Delegates

class ArrivalTimeCommand private constructor(
        private val builder: ArrivalTimeBuilder
) : StatusRequestCommand<StatusResponse>(builder) {

    companion object {
        private val EMPTY_BODY = ByteArray(0)
    }

    override fun getRequestBody(): RequestBody {
        return createRequestBody(EMPTY_BODY)
    }

    override fun onRequested(response: StatusResponse?, args: EventArgs) {
        super.onRequested(response, args)
        // A null response, or one whose success is false or null, skips the callback, but the
        // superclass handling above still runs.
        if (response?.success == true) {
            builder.onSuccess.invoke(response)
        }
    }

    class ArrivalTimeBuilder : StatusRequestCommand.Builder() {

        /**
         * Delegates.notNull makes reading this before orderId() is called throw
         * IllegalStateException, so build() fails without an id.
         */
        private var orderId: Long by Delegates.notNull()

        var onSuccess: (StatusResponse) -> Unit = {}
            private set

        fun orderId(orderId: Long): ArrivalTimeBuilder {
            this.orderId = orderId
            return this
        }

        fun onSuccess(onSuccess: (StatusResponse) -> Unit): ArrivalTimeBuilder {
            this.onSuccess = onSuccess
            return this
        }

        override fun build(): Command {
            method = RequestMethod.Post.createBy(EMPTY_BODY)
            // For example, orderId 42 gives "api/v1/order/42/arrival-time/expired".
            action = "api/v1/order/$orderId/arrival-time/expired"
            hasForceUpdate = true
            isHidden = true
            return ArrivalTimeCommand(this)
        }
    }
}
