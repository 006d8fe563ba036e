package com.priravik.driver.remote.api

import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.ApiClient

/** Tells the server what became of an order offer: `POST api/v1/order/{id}/offer {status}`. */
class OfferRepository(private val client: ApiClient) {
    suspend fun updateOfferStatus(orderId: Long?, status: String) {
        orderId ?: return
        withContext(Dispatchers.IO) { client.post("api/v1/order/$orderId/offer", JsonObject().apply { addProperty("status", status) }) }
    }
}
