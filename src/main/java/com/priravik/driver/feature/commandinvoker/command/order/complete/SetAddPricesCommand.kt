/*
 * Submits extra charges for one order. request() sends the order id with wait, length, luggage and
 * orderTime as a GET request through httpClient under "SetAddPrices", then decodes the response
 * body as a single JSON string. The class is abstract, so only a subclass can be instantiated and
 * run. afterRequest reports the outcome through toastController before the base class handles it.
 */
package com.priravik.driver.feature.commandinvoker.command.order.complete

import controllers.ToastController

import kotlinx.serialization.builtins.serializer

import http.HttpMethod
import http.RequestBuilder
import http.HttpClient
import serialization.defaultJson

import dto.CommandResponse

import com.priravik.driver.feature.commandinvoker.command.common.request.EventArgs
import com.priravik.driver.feature.commandinvoker.command.common.request.RCommand
import com.priravik.driver.feature.commandinvoker.command.common.request.showRequestStatus

abstract class SetAddPricesCommand(
    private val orderId: String,
    private val wait: Int,
    private val length: Int,
    private val luggage: Int,
    private val orderTime: Int,
    private val httpClient: HttpClient,
    private val toastController: ToastController
) : RCommand<String>() {

    override fun afterRequest(data: String?, args: EventArgs) {
        // The toast status is shown before the base afterRequest runs, so it comes ahead of the
        // base class's own handling of data.
        toastController.showRequestStatus(data, args)
        super.afterRequest(data, args)
    }

    override suspend fun request(): String {
        val params = RequestBuilder().apply {
            setMethod(HttpMethod.GET)
            // Each count is clamped at zero with Math.max, so a negative input such as wait = -5
            // is sent as 0, while 7 stays 7.
            addParameters(
                "ID" to orderId,
                "wait" to Math.max(wait, 0),
                "length" to Math.max(length, 0),
                "luggage" to Math.max(luggage, 0),
                "orderTime" to Math.max(orderTime, 0),
            )
        }

        val response = httpClient.execute("SetAddPrices", params)
        val dispatcher = httpClient.responseHandler()
        if (response.body == null) {
            throw Exception()
        }

        return defaultJson().run {
            serializersModule
            decodeFromString(String.serializer(), response.body).also {
                // Only a result of type CommandResponse goes to the dispatcher, along with response.headers.
                if ((it as Any) is CommandResponse)
                    dispatcher.handle(it, response.headers)
            }
        }
    }
}
