/*
 * Accepts an order with a GET to OrderAccept that carries the order id, the requested time and the
 * location, and decodes the reply body as a string message. After the inherited toast, a
 * successful accept takes one of two paths. It either queues an InPlaceCommand to mark arrival at
 * the start point, or it plays the assignment sound, refreshes the foreground notification and
 * tracks the event. The choice depends on requestedTime and on the shared AppStatusHolder status
 * as read at that moment.
 */
package com.priravik.driver.feature.commandinvoker.command.order.actions

import controllers.ForegroundNotificationController
import controllers.ToastController

import dto.CommandResponse

import resources.MessageIds

import analytics.AppEvent

import serialization.defaultJson

import sound.SoundType
import sound.SoundsController

import com.priravik.driver.feature.commandinvoker.OrderActionsInvoker
import com.priravik.driver.feature.commandinvoker.command.common.request.EventArgs
import com.priravik.driver.feature.commandinvoker.command.common.request.ToastRCommand

import appstate.AppStatusHolder

import location.LocationParams

import http.HttpClient
import http.HttpMethod
import http.RequestBuilder

open class OrderAcceptCommand(
    private val orderId: String,
    private val requestedTime: Long,
    private val orderActionsInvoker: OrderActionsInvoker,
    private val soundsController: SoundsController,
    private val foregroundNotificationController: ForegroundNotificationController,
    private val appEvent: AppEvent,
    private val toastController: ToastController,
    private val httpClient: HttpClient
) : ToastRCommand(
    toastController = toastController,
    customMessageId = MessageIds.orderAcceptSuccess
) {

    override suspend fun request(): String? {
        val builder = RequestBuilder().apply {
            setMethod(HttpMethod.GET)
            addParameters("ID" to orderId, "time" to requestedTime)
            setLocationParams(LocationParams.locationParamsMap())
        }
        val response = httpClient.execute("OrderAccept", builder)
        val responseHandler = httpClient.responseHandler()
        if (response.body == null) {
            // Throwing here lets RCommand.execute report the null body to afterRequest as a
            // failure.
            throw Exception()
        }
        val body = response.body
        val result: Any? = defaultJson().decodeFromString<String?>(body)
        if (result is CommandResponse) {
            responseHandler.handle(result, response.headers)
        }
        return result as String?
    }

    override fun afterRequest(result: String?, args: EventArgs) {
        // The toast is shown first, for both success and failure; everything after this line runs
        // only on success.
        super.afterRequest(result, args)
        if (!args.Success) return

        val status = AppStatusHolder.status
        // A zero requestedTime with a known status in which neither a delivery nor a courier order
        // has started queues the arrival step. For example, time 0 with no started order queues
        // it, while any non-zero time or a null status takes the else branch.
        if (requestedTime == 0L && status != null && !status.isDeliveryOrderStart() && !status.isCourierOrderStart()) {
            val command = InPlaceCommand(
                orderId,
                InPlaceCommand.State.IN_START_POINT,
                true,
                appEvent,
                toastController,
                httpClient
            )
            // The queued command ignores warnings (the third argument is true) and runs later
            // through the invoker rather than inline.
            orderActionsInvoker.enqueue(command)
        } else {
            soundsController.play(SoundType.OrderAssigned)
            foregroundNotificationController.update()
            appEvent.track("accept")
        }
    }
}
