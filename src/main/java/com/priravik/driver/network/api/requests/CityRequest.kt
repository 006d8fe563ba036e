package com.priravik.driver.network.api.requests

import com.priravik.driver.network.api.requests.base.handlers.BaseRequest
import com.priravik.driver.responses.SettlementResponse

/** Moves the driver to the city [cityId] (named call "SetCity"); [source] tells how it was chosen. */
open class CityRequest(private val cityId: Int, private val source: String) : BaseRequest<SettlementResponse>("SetCity") {
    override fun getParams(): Map<String, String> = mapOf("cityId" to cityId.toString(), "source" to source)
}
