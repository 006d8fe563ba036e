/*
 * Builds the parameters of the SetAddPrices toast request for one order. The class is abstract, so
 * callers create a subclass, and the map is rebuilt on each read of params.
 */
package com.priravik.driver.feature.commandinvoker.command.order.complete

import com.priravik.driver.feature.commandinvoker.command.common.request.ToastRequestCommand
import kotlin.math.max

abstract class UpdatePricesCommand(
    private val orderId: String,
    private val wait: Int,
    private val length: Int,
    private val luggage: Int,
    private val orderTime: Int,
    forceUpdate: Boolean
) : ToastRequestCommand("SetAddPrices", forceUpdate = forceUpdate) {

    override val params: Map<String, String>
        get() = mutableMapOf<String, String>().also {
            it["ID"] = orderId
            // Negative values are clamped to zero before sending, so -5 becomes "0" while 12 stays
            // "12"; the three lines below do the same.
            it["wait"] = max(wait, 0).toString()
            it["length"] = max(length, 0).toString()
            it["luggage"] = max(luggage, 0).toString()
            it["orderTime"] = max(orderTime, 0).toString()
        }
}
