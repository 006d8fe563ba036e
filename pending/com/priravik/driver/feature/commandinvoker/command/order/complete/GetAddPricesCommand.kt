package com.priravik.driver.feature.commandinvoker.command.order.complete

import Om.f_2
import Om.z0_2

import Ug.e_2
import Ug.g_2
import Ug.j_2

import Wg.a_2

import com.priravik.driver.feature.commandinvoker.command.common.request.RCommand

class GetAddPricesCommand(
    private val orderId: String,
    private val httpClient: j_2
) : RCommand<List<String>>() {

    override suspend fun request(): List<String> {
        val params = g_2().apply {
            g(e_2.GET)
            e("ID" to orderId)
        }

        val response = httpClient.a("GetAddPrices", params)
        val dispatcher = httpClient.b()
        // A missing response body throws before any parsing, so a null body never reaches the
        // parser.
        if (response.a() == null) {
            throw Exception()
        }

        return ki.a_2.a().run {
            a()
            d(f_2(z0_2), response.a()).also {
                // Only a result of type a_2 goes to the dispatcher, along with response.c().
                if (it is a_2)
                    dispatcher.a(it, response.c())
            }
        }
    }
}
