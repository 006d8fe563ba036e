/*
 * Posts an order state change to the server, decodes the reply as a CommandResponse, and reports
 * the outcome with a toast and an analytics event. request builds the path from orderId and the
 * state's value, then adds location parameters and the optional warning flag. RCommand.execute
 * then passes the decoded reply, or the thrown failure, to afterRequest.
 */
package com.priravik.driver.feature.commandinvoker.command.order.actions

import controllers.ToastController

import dto.CommandResponse

import analytics.AppEvent

import serialization.defaultJson

import location.LocationParams

import com.priravik.driver.feature.commandinvoker.command.common.request.EventArgs
import com.priravik.driver.feature.commandinvoker.command.common.request.RCommand
import com.priravik.driver.feature.commandinvoker.command.common.request.showRequestStatus

import http.HttpClient
import http.HttpMethod
import http.RequestBuilder

open class InPlaceCommand(
    private val orderId: String,
    private val state: State = State.IN_START_POINT,
    private val ignoreWarnings: Boolean = false,
    private val appEvent: AppEvent,
    private val toastController: ToastController,
    private val httpClient: HttpClient
) : RCommand<CommandResponse>() {

    override suspend fun request(): CommandResponse? {
        // For orderId "42" and ON_WAY, this gives "api/v1/order/42/state/on-way".
        val path = "api/v1/order/$orderId/state/${state.value}"
        val builder = RequestBuilder().apply {
            setMethod(HttpMethod.POST)
            if (ignoreWarnings) {
                // Sent only when ignoreWarnings is true; otherwise the parameter is absent.
                addParameter("ignored_warning", "1")
            }
            setLocationParams(LocationParams.locationParamsMap())
        }
        val response = httpClient.execute(path, builder)
        val responseHandler = httpClient.responseHandler()
        if (response.body == null) {
            // RCommand.execute turns this throw into a failure, so afterRequest receives null with
            // a failed EventArgs.
            throw Exception()
        }
        val body = response.body
        val result = defaultJson().decodeFromString<CommandResponse>(body)
        if (result is CommandResponse) {
            responseHandler.handle(result, response.headers)
        }
        return result
    }

    override fun afterRequest(response: CommandResponse?, args: EventArgs) {
        // A non-null universalDialog passes the server message through even when it is blank; if
        // the message is null, the default success id is shown instead.
        toastController.showRequestStatus(
            responseMessage = response?.message,
            args = args,
            isUniversalDialog = response?.universalDialog != null
        )
        super.afterRequest(response, args)
        if (args.Success) {
            // Tracked only on success, and only after the toast has been shown.
            appEvent.track("inplace")
        }
    }

    enum class State(val value: String) {
        NONE(""),
        IN_START_POINT("in-start-point"),
        ON_WAY("on-way"),
        PICKUP_PACKAGE("pickup-package"),
        IN_DESTINATION("in-destination")
    }
}
