package com.priravik.driver.feature.commandinvoker.command.order.complete

import G9.m_2

import Om.z0_2

import Ug.e_2
import Ug.g_2
import Ug.j_2

import Wg.a_2

import com.priravik.driver.feature.commandinvoker.command.common.request.EventArgs
import com.priravik.driver.feature.commandinvoker.command.common.request.RCommand
import com.priravik.driver.feature.commandinvoker.command.common.request.showRequestStatus

abstract class SetAddPricesCommand(
    private val orderId: String,
    private val wait: Int,
    private val length: Int,
    private val luggage: Int,
    private val orderTime: Int,
    private val httpClient: j_2,
    private val toastController: m_2
) : RCommand<String>() {

    override fun afterRequest(data: String?, args: EventArgs) {
        // The status toast is shown before the base handling runs.
        toastController.showRequestStatus(data, args)
        super.afterRequest(data, args)
    }

    override suspend fun request(): String {
        val params = g_2().apply {
            g(e_2.GET)
            // Negative amounts are sent as 0, so wait = -5 goes out as 0 and positive values pass
            // through unchanged.
            e(
                "ID" to orderId,
                "wait" to Math.max(wait, 0),
                "length" to Math.max(length, 0),
                "luggage" to Math.max(luggage, 0),
                "orderTime" to Math.max(orderTime, 0),
            )
        }

        val response = httpClient.a("SetAddPrices", params)
        val dispatcher = httpClient.b()
        // A missing response body throws before any parsing.
        if (response.a() == null) {
            throw Exception()
        }

        return ki.a_2.a().run {
            a()
            d(z0_2, response.a()).also {
                // Only a result of type a_2 goes to the dispatcher, along with response.c().
                if (it is a_2)
                    dispatcher.a(it, response.c())
            }
        }
    }
}
