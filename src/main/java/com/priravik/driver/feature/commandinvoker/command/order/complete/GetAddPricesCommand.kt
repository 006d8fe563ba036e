/*
 * Fetches the list of additional prices for one order. request() builds a GET request that carries
 * the order id as "ID", sends it through httpClient under the name "GetAddPrices", and decodes the
 * response body as a JSON array of strings.
 */
package com.priravik.driver.feature.commandinvoker.command.order.complete

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

import http.HttpMethod
import http.RequestBuilder
import http.HttpClient
import serialization.defaultJson

import dto.CommandResponse

import com.priravik.driver.feature.commandinvoker.command.common.request.RCommand

class GetAddPricesCommand(
    private val orderId: String,
    private val httpClient: HttpClient
) : RCommand<List<String>>() {

    override suspend fun request(): List<String> {
        val params = RequestBuilder().apply {
            setMethod(HttpMethod.GET)
            addParameters("ID" to orderId)
        }

        val response = httpClient.execute("GetAddPrices", params)
        val dispatcher = httpClient.responseHandler()
        // A missing body ends the call with a bare Exception before any decoding, so callers of
        // request() see a failure rather than an empty list.
        if (response.body == null) {
            throw Exception()
        }

        return defaultJson().run {
            serializersModule
            decodeFromString(ListSerializer(String.serializer()), response.body).also {
                // Only a result of type CommandResponse goes to the dispatcher, along with response.headers.
                if ((it as Any) is CommandResponse)
                    dispatcher.handle(it, response.headers)
            }
        }
    }
}
