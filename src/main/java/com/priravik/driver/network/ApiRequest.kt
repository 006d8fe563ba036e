package com.priravik.driver.network

import android.content.Context
import android.location.Location
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.priravik.driver.app.ApiResult

/**
 * One REST call of the older screens, its answer decoded into [type] and handed to [onResult] (or,
 * when a screen overrides that instead, [onResponse]) on the main thread. The calls:
 * - [load]: `GET api/v1/zones` (the zone list); with a String[] answer `GET api/v1/zones/filter`
 *   (the names in the driver's destination filter)
 * - [send]: `POST api/v1/zones/filter` `{"filter": [names] | null}` (null switches the filter off)
 * - [load] with a location: `GET api/v1/zones/nearby?lat=&lon=` (zones around it)
 * - [requestByLocation]: `GET api/v1/points/nearby?lat=&lon=` (route points around it)
 * - [setQuery]: `GET api/v1/points/search?q=` (route points by text)
 * - [execute]: `GET api/v1/points/details?street=&house=&address=` (the chosen point's key)
 * - [requestOrders]: `GET api/v1/zones/{zone}/orders`; [requestOrder]: `GET api/v1/order/{id}`
 * - [requestProfile]: `GET api/v1/profile/items`
 */
abstract class ApiRequest<T>(context: Context, private val type: Class<T>) {
    private val context = context.applicationContext ?: context

    @Volatile
    var isCancelled = false
        private set

    protected open fun onResult(result: T?, status: ApiResult) = onResponse(result, status)

    protected open fun onResponse(result: T?, status: ApiResult) {}

    fun load() = get(if (type == Array<String>::class.java) "api/v1/zones/filter" else "api/v1/zones")

    fun load(location: Location) = get("api/v1/zones/nearby", location.asQuery())

    fun requestByLocation(location: Location) = get("api/v1/points/nearby", location.asQuery())

    fun setQuery(query: String?) = get("api/v1/points/search", mapOf("q" to query.orEmpty()))

    fun execute(street: String?, house: String?, address: String?) =
        get("api/v1/points/details", mapOf("street" to street, "house" to house, "address" to address))

    fun send(filter: Array<String>?) {
        val body = JsonObject()
        body.add("filter", filter?.let { names -> JsonArray().apply { names.forEach(::add) } })
        call { it.postText("api/v1/zones/filter", body) }
    }

    fun requestOrders(zoneId: String?) = get("api/v1/zones/$zoneId/orders")

    fun requestOrder(orderId: String?) = get("api/v1/order/$orderId")

    fun requestProfile() = get("api/v1/profile/items")

    /** No result is delivered after this. */
    fun cancel() {
        isCancelled = true
    }

    private fun get(path: String, query: Map<String, String?> = emptyMap()) = call { it.send("GET", path, query) }

    private fun call(request: (network.ApiClient) -> String) {
        RequestRunner.run<T>(context, type, request) {
            if (!isCancelled) onResult(it.data, ApiResult(it.result))
        }
    }

    private fun Location.asQuery() = mapOf("lat" to latitude.toString(), "lon" to longitude.toString())
}
