package com.priravik.driver.feature.order.complete

import android.content.Context
import api.ApiException
import serialization.defaultJson
import com.google.gson.JsonObject
import com.priravik.driver.domain.model.order.complete.CompleteOrderResponseEx
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.networkComponent

/** The complete-order screen as its presenter sees it. */
interface ProgressView {
    fun showLoading()
    fun hideLoading()
    fun showOrderInfo(info: CompleteOrderResponseEx)
    fun onOrderCompleted(orderMessage: String)
    fun onError(e: Exception)
}

/**
 * Completing the current order: `GET api/v1/order/{id}/complete` (the price and its breakdown, the
 * options), then `POST api/v1/order/{id}/complete {price, changeType, options, intermediate}`,
 * whose answer is the server's text. A refusal reaches the view as an error with its text.
 */
class CompleteOrderPresenter(private val view: ProgressView, context: Context) {
    private val client = networkComponent(context).apiClient
    private val scope = MainScope()

    fun loadOrderInfo(orderId: Long) = run {
        val text = withContext(Dispatchers.IO) { client.send("GET", "api/v1/order/$orderId/complete") }
        view.showOrderInfo(defaultJson().decodeFromString<CompleteOrderResponseEx>(text))
    }

    fun completeOrder(orderId: Long, price: Double, changeType: String, options: Map<String, String?>, isIntermediate: Boolean) = run {
        val body = JsonObject().apply {
            addProperty("price", price)
            addProperty("changeType", changeType)
            add("options", JsonObject().apply { options.forEach(::addProperty) })
            addProperty("intermediate", isIntermediate)
        }
        val answer = withContext(Dispatchers.IO) { client.post("api/v1/order/$orderId/complete", body) }
        view.onOrderCompleted(answer.get("Message")?.asString.orEmpty())
    }

    private fun run(block: suspend () -> Unit) {
        view.showLoading()
        scope.launch {
            try {
                block()
                view.hideLoading()
            } catch (e: CancellationException) {
                throw e
            } catch (e: ApiException) {
                view.onError(e)
            } catch (e: Exception) {
                view.onError(e)
            }
        }
    }
}
