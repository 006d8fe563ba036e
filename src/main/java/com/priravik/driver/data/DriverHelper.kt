package com.priravik.driver.data

import android.content.Context
import android.content.SharedPreferences
import android.location.Location
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.priravik.driver.app.ApiResponse
import com.priravik.driver.app.RequestListener
import com.priravik.driver.network.RequestRunner
import network.ApiClient

/**
 * One REST call made for a screen ([listener], an activity), its answer decoded into [type]. On
 * the main thread the helper's [onResult] runs first, then the listener hears of the answer
 * ([RequestListener.onApiResult]) and of a failure ([RequestListener.onError]). The calls:
 * - [searchAddresses]: `GET api/v1/addresses/search?city=&q=&lat=&lon=` (no q: around the point)
 * - [requestPoint]: `GET api/v1/addresses/point/{id}?type=`
 * - [requestAutoReviews]: `GET api/v1/autos/reviews?code=`
 * - [requestAutos]: `GET api/v1/autos`; [requestChangeAuto]: `POST api/v1/autos/{id}/select`
 * - [loadAutos]: `GET api/v1/autos/nearby?zone=&lat=&lon=&all=`
 * - [requestCancelReasons]: `GET api/v1/order/{id}/cancel-reasons`
 * - [requestCancelOrder]: `POST api/v1/order/{id}/cancel` `{reason, comment}`
 * - [requestPanic]: `GET api/v1/panic/{id}`
 * - [confirmPush]: `POST api/v1/push/{id}/confirm` `{title, text, date, ...}`
 */
open class DriverHelper<T>(private val listener: RequestListener, private val type: Class<T>) {
    protected val context: Context = (listener as Context).let { it.applicationContext ?: it }

    @Volatile
    var isCancelled = false
        private set

    protected open fun onResult(data: T?, response: ApiResponse) {}

    fun searchAddresses(cityId: Long, query: String?, latitude: String?, longitude: String?) =
        get("api/v1/addresses/search", mapOf("city" to cityId.toString(), "q" to query, "lat" to latitude, "lon" to longitude))

    fun requestPoint(pointId: String?, pointType: String?) = get("api/v1/addresses/point/$pointId", mapOf("type" to pointType))

    fun requestAutoReviews(code: String?) = get("api/v1/autos/reviews", mapOf("code" to code))

    fun requestAutos() = get("api/v1/autos")

    fun requestChangeAuto(autoId: String?) = post("api/v1/autos/$autoId/select", JsonObject())

    fun loadAutos(zoneId: String?, location: Location?, all: Boolean) = get(
        "api/v1/autos/nearby",
        mapOf("zone" to zoneId, "lat" to location?.latitude?.toString(), "lon" to location?.longitude?.toString(), "all" to if (all) "1" else "0"),
    )

    fun requestCancelReasons(orderId: String?) = get("api/v1/order/$orderId/cancel-reasons")

    fun requestCancelOrder(orderId: String?, reasonId: String?, comment: String?) =
        post("api/v1/order/$orderId/cancel", JsonObject().apply {
            addProperty("reason", reasonId)
            addProperty("comment", comment)
        })

    fun requestPanic(panicId: String?) = get("api/v1/panic/$panicId")

    fun confirmPush(id: String?, title: String?, text: String?, date: String?, type: String?, data: String?) =
        post("api/v1/push/$id/confirm", JsonObject().apply {
            addProperty("title", title)
            addProperty("text", text)
            addProperty("date", date)
            addProperty("type", type)
            addProperty("data", data)
        })

    /** No result is delivered after this. */
    fun cancel() {
        isCancelled = true
    }

    private fun get(path: String, query: Map<String, String?> = emptyMap()) = call { it.send("GET", path, query) }

    private fun post(path: String, body: JsonObject) = call { it.postText(path, body) }

    private fun call(request: (ApiClient) -> String) {
        RequestRunner.run<T>(context, type, request) {
            if (!isCancelled) {
                val response = ApiResponse(it.result)
                onResult(it.data, response)
                listener.onApiResult(response)
                if (!response.success) listener.onError(response)
            }
        }
    }

    companion object {
        /**
         * Keeps the driver's settlement (the server's answer for the chosen city) in [prefs] under
         * "settlement", as JSON; [region] and [zone], when given, under "settlement_region" and
         * "settlement_zone".
         */
        @JvmStatic
        fun saveSettlement(prefs: SharedPreferences, settlement: Any?, region: String?, zone: String?) {
            prefs.edit().apply {
                putString("settlement", settlement?.let { Gson().toJson(it) })
                region?.let { putString("settlement_region", it) }
                zone?.let { putString("settlement_zone", it) }
            }.apply()
        }
    }
}
