/*
 * Runs the extra-price commands through the OrderActionsInvoker from the global Koin context and
 * checks the results in toasts and in GetAddPricesCommand's list. On order "104", setting the
 * extras is expected to total 80. The negative length is listed as 0, and a later update totals
 * 60. On order "101", the command is expected to end in the generic server-fault toast.
 */
package com.priravik.driver.order

import com.priravik.driver.R
import com.priravik.driver.feature.commandinvoker.OrderActionsInvoker
import com.priravik.driver.feature.commandinvoker.command.order.complete.GetAddPricesCommand
import com.priravik.driver.feature.commandinvoker.command.order.complete.SetAddPricesCommand
import com.priravik.driver.feature.commandinvoker.command.order.complete.UpdatePricesCommand
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Extra prices of the driver's order: set (negatives sent as 0), read back, and refused on another's order. */
@RunWith(RobolectricTestRunner::class)
class AddPricesTest : OrderTestBase() {
    /**
     * Read from the global Koin context on each access, so it uses the container that is current
     * at that moment.
     */
    private val koin get() = GlobalContext.get()

    /**
     * runBlocking runs the suspending request on the test thread and returns its lines for direct
     * comparison.
     */
    private fun prices(orderId: String) = runBlocking { GetAddPricesCommand(orderId, koin.get()).request() }

    @Test
    fun setsAndReadsTheExtras() {
        val invoker = koin.get<OrderActionsInvoker>()
        // Wait 5 gives 50 and luggage 1 gives 30, so the total is 80. The -3 length comes back as
        // "length: 0 km = 0".
        invoker.enqueue(object : SetAddPricesCommand("104", 5, -3, 1, 0, koin.get(), koin.get()) {})
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Extras: 80", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("wait: 5 min = 50", "length: 0 km = 0", "luggage: 1 pcs = 30", "orderTime: 0 min = 0"), prices("104"))

        // Clearing the toast stops the next waitFor from returning at once on the previous
        // "Extras: 80".
        ShadowToast.reset()
        invoker.enqueue(object : UpdatePricesCommand("104", -1, 2, 0, 4, true) {})
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Extras: 60", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anotherDriversOrderIsRefused() {
        // Order "101" is expected to be refused, so the toast is the app's request_server_fault
        // string rather than a total.
        koin.get<OrderActionsInvoker>().enqueue(object : SetAddPricesCommand("101", 1, 1, 1, 1, koin.get(), koin.get()) {})
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.request_server_fault), ShadowToast.getTextOfLatestToast())
    }
}
