/*
 * Drives ConfirmOrderActivity, which shows the current order from the "CURRENT_ORDER" cache entry
 * and decides whether to stay open from AppState.isOrderActive. clear resets the cache entry, the
 * flag and AppState.delays after each test. The first test shows order 104, opens the delay screen
 * and moves one step. It then feeds the same RequestResult twice, and the screen closes only after
 * the flag turns false. The second test accepts an order, runs the main screen's update to fill
 * the current order and delays, and reads them back on the panel and the delay screen. The third
 * expects a refused step to keep its label.
 */
package com.priravik.driver.order

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.priravik.driver.R
import com.priravik.driver.app.AppState
import com.priravik.driver.app.RequestResult
import com.priravik.driver.cache.memory.MemoryCache
import com.priravik.driver.feature.confirmorder.ConfirmOrderActivity
import com.priravik.driver.responses.OrderDetailsResponse
import com.priravik.driver.responses.UpdateExResponse
import com.priravik.driver.feature.commandinvoker.OrderActionsInvoker
import com.priravik.driver.feature.commandinvoker.command.common.request.EventArgs
import com.priravik.driver.feature.commandinvoker.command.order.actions.AcceptOrderCommand
import com.priravik.driver.ui.activities.EditDelayActivity
import com.priravik.driver.ui.activities.MainActivity
import org.koin.core.context.GlobalContext
import router.MainScreenRouter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The confirm-order screen with the current-order panel and its step controls; it closes once the order is over. */
@RunWith(RobolectricTestRunner::class)
class ConfirmOrderTest : OrderTestBase() {
    @After
    fun clear() {
        MemoryCache.getInstance().remove("CURRENT_ORDER")
        AppState.isOrderActive = false
        AppState.delays.clear()
    }

    /**
     * Order 104 in "accepted" state with title "Economy", price 300 and one address. The panel is
     * expected to show the title as "Economy №104".
     */
    private fun current() = UpdateExResponse.OrderInfo().apply {
        id = "104"
        state = "accepted"
        details = UpdateExResponse.Details().apply {
            title = "Economy"
            price = UpdateExResponse.Price().apply { amount = 300.0 }
            addresses = arrayOf(OrderDetailsResponse.AddressResponse().apply { text = "Kremlin 2" })
        }
    }

    @Test
    fun showsTheOrderAndItsStepsUntilTheOrderEnds() {
        MemoryCache.getInstance().put("CURRENT_ORDER", current())
        AppState.isOrderActive = true
        val screen = Robolectric.buildActivity(ConfirmOrderActivity::class.java, android.content.Intent(app, ConfirmOrderActivity::class.java)).setup().get()
        waitFor { screen.findViewById<TextView>(R.id.current_order_title)?.text?.isNotEmpty() == true }
        assertEquals("Economy №104", screen.findViewById<TextView>(R.id.current_order_title).text.toString())
        assertEquals("Kremlin 2", screen.findViewById<TextView>(R.id.current_order_addresses).text.toString())
        // The delay control is expected to start EditDelayActivity.
        screen.findViewById<View>(R.id.control_delay).performClick()
        assertEquals(EditDelayActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)

        val step = screen.findViewById<TextView>(R.id.control_step)
        assertEquals("I'm here", step.text.toString())
        step.performClick()
        waitFor { step.text.toString() == "On my way" }
        assertEquals("The client is told that you are there", ShadowToast.getTextOfLatestToast())
        // While isOrderActive is true, an order-args result keeps the screen open and shows the
        // mission view.
        screen.onOrderArgsReceived(RequestResult(true, false, 200, null, null))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.current_order_mission).visibility)
        assertFalse(screen.isFinishing)

        AppState.isOrderActive = false
        // The same result after the flag turns false closes the screen, so the decision rests on
        // AppState.isOrderActive.
        screen.onOrderArgsReceived(RequestResult(true, false, 200, null, null))
        assertEquals(true, screen.isFinishing)
    }

    /** Accepting an order opens the main screen, whose update brings the order (the panel shows it) and the delays. */
    @Test
    fun theUpdateAfterAnAcceptFillsTheCurrentOrderAndTheDelays() {
        AppState.isOrderActive = false // as before this test's update, whatever an earlier test left
        // onRequested is overridden so that a successful accept opens the main screen through
        // MainScreenRouter.
        GlobalContext.get().get<OrderActionsInvoker>().enqueue(object : AcceptOrderCommand("101", 10) {
            override fun onRequested(response: String?, args: EventArgs) = MainScreenRouter(app).openMainScreen()
        })
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        // Building MainActivity from the started intent runs its update. That update sets
        // isOrderActive and fills AppState.delays.
        Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        waitFor { AppState.isOrderActive }
        assertEquals(listOf("5", "10", "15"), AppState.delays)
        val screen = Robolectric.buildActivity(ConfirmOrderActivity::class.java, android.content.Intent(app, ConfirmOrderActivity::class.java)).setup().get()
        waitFor { screen.findViewById<TextView>(R.id.current_order_title)?.text?.isNotEmpty() == true }
        assertEquals("Economy №101", screen.findViewById<TextView>(R.id.current_order_title).text.toString())
        screen.findViewById<View>(R.id.control_delay).performClick()
        val delay = Robolectric.buildActivity(EditDelayActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        // The delay screen is prefilled with the first delay from the update, "5".
        assertEquals("5", delay.findViewById<EditText>(R.id.delay).text.toString())
    }

    @Test
    fun aStepTheServerRefusesKeepsTheButton() {
        // Order "101" is one the server refuses, as in AddPricesTest.
        MemoryCache.getInstance().put("CURRENT_ORDER", current().apply { id = "101" })
        AppState.isOrderActive = true
        val screen = Robolectric.buildActivity(ConfirmOrderActivity::class.java, android.content.Intent(app, ConfirmOrderActivity::class.java)).setup().get()
        waitFor { screen.findViewById<View>(R.id.control_step)?.isShown == true }
        val step = screen.findViewById<TextView>(R.id.control_step)
        step.performClick()
        // Waits for both the toast and the re-enabled button, since the button comes back only
        // after the refusal is handled.
        waitFor { ShadowToast.getTextOfLatestToast() != null && step.isEnabled }
        assertEquals(app.getString(R.string.request_server_fault), ShadowToast.getTextOfLatestToast())
        assertEquals("I'm here", step.text.toString())
    }
}
