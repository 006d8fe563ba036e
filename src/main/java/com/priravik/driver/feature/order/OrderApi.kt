package com.priravik.driver.feature.order

import android.content.Context
import api.ApiException
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.priravik.driver.domain.model.Car
import com.priravik.driver.responses.OrderDetailsResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.networkComponent

/**
 * The order card's calls:
 * - `GET api/v1/order/{id}`: the order's details
 * - `POST api/v1/order/{id}/request {price, force, car}`: request the order (at a price for an
 *   auction); the answer is the server's text, or the cars to choose from
 * - `POST api/v1/order/{id}/request/cancel`, `.../decline`, `.../fiscalize`, `.../start`: the answer's text
 * A refusal ([ApiException]) carries the server's text.
 */
class OrderApi(context: Context) {
    private val client = networkComponent(context).apiClient
    private val gson = Gson()

    class RequestAnswer(@SerializedName("Message") val message: String?, @SerializedName("Cars") val cars: List<Car>?)

    suspend fun order(id: Long): OrderDetailsResponse = io { gson.fromJson(client.send("GET", "api/v1/order/$id"), OrderDetailsResponse::class.java) }

    suspend fun request(id: Long, price: Double?, force: Boolean, carId: String?): RequestAnswer = io {
        val body = JsonObject().apply {
            price?.let { addProperty("price", it) }
            addProperty("force", force)
            carId?.let { addProperty("car", it) }
        }
        gson.fromJson(client.postText("api/v1/order/$id/request", body), RequestAnswer::class.java)
    }

    /** One of the plain order actions: "request/cancel", "decline", "fiscalize", "start". */
    suspend fun action(id: Long, action: String): String = io {
        gson.fromJson(client.postText("api/v1/order/$id/$action", JsonObject()), RequestAnswer::class.java).message.orEmpty()
    }

    private suspend fun <T> io(block: () -> T): T = withContext(Dispatchers.IO) { block() }
}
