package com.priravik.driver.data.repository

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.priravik.driver.domain.model.StatusResponse
import com.priravik.driver.domain.model.Ticket
import com.priravik.driver.domain.model.TicketType
import com.priravik.driver.network.RequestRunner
import java.lang.reflect.Type
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.ApiClient
import network.networkComponent

/**
 * The driver's support tickets on the server: `GET api/v1/tickets` (the list), `GET tickets/types`,
 * `GET tickets/{id}`, `POST tickets {typeId, text, orderId}` (a new ticket: {success, id}),
 * `POST tickets/{id}/messages {text, orderId}`. The calls throw the server's or the connection's failure.
 */
class TicketRepository(context: Context) {
    private val client by lazy { networkComponent(context).apiClient }

    suspend fun tickets(): List<Ticket> = call(object : TypeToken<List<Ticket>>() {}.type) { it.send("GET", "api/v1/tickets") }

    suspend fun types(): List<TicketType> = call(object : TypeToken<List<TicketType>>() {}.type) { it.send("GET", "api/v1/tickets/types") }

    suspend fun ticket(id: String): Ticket = call(Ticket::class.java) { it.send("GET", "api/v1/tickets/$id") }

    /** Opens a ticket of [typeId] with its first message, or adds the message to ticket [id]. */
    suspend fun send(id: String?, typeId: String?, text: String, orderId: Long?): StatusResponse {
        val body = JsonObject().apply {
            addProperty("typeId", typeId)
            addProperty("text", text)
            addProperty("orderId", orderId)
        }
        return call(StatusResponse::class.java) { it.postText(if (id == null) "api/v1/tickets" else "api/v1/tickets/$id/messages", body) }
    }

    private suspend fun <T> call(type: Type, request: (ApiClient) -> String): T = withContext(Dispatchers.IO) {
        RequestRunner.decode<T>(request(client), type)!!
    }
}
