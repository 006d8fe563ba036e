/*
 * Checks that CompleteOrderActivity completes an order, reached two ways. From the
 * ConfirmOrderActivity panel, the current order is placed in the memory cache under
 * "CURRENT_ORDER". Directly, the screen takes AppState.currentOrderId. clear removes both after
 * each test. On the panel path, the test expects one header option, four order options and a 300
 * price, and raising it to 350 asks for a reason in a dialog. The direct path closes at once for
 * id "0" and completes order 106 at 700 once it has been started on the server.
 */
package com.priravik.driver.order

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.R
import com.priravik.driver.app.AppState
import com.priravik.driver.cache.memory.MemoryCache
import com.priravik.driver.feature.confirmorder.ConfirmOrderActivity
import com.priravik.driver.feature.order.complete.CompleteOrderActivity
import com.priravik.driver.responses.UpdateExResponse
import com.priravik.driver.widget.edittext.FormatEditText
import network.networkComponent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Completing the order from the current-order panel: the breakdown, the options, a raised price and its reason. */
@RunWith(RobolectricTestRunner::class)
class CompleteOrderTest : OrderTestBase() {
    @After
    fun clear() {
        MemoryCache.getInstance().remove("CURRENT_ORDER")
        AppState.currentOrderId = null
    }

    private fun openFromPanel(): CompleteOrderActivity {
        // The "in-destination" state is what makes the panel's step button read "Complete".
        MemoryCache.getInstance().put("CURRENT_ORDER", UpdateExResponse.OrderInfo().apply {
            id = "104"
            state = "in-destination"
        })
        val panel = Robolectric.buildActivity(ConfirmOrderActivity::class.java, Intent(app, ConfirmOrderActivity::class.java)).setup().get()
        waitFor { panel.findViewById<View>(R.id.control_step)?.isShown == true }
        val step = panel.findViewById<TextView>(R.id.control_step)
        assertEquals("Complete", step.text.toString())
        step.performClick()
        // The completion screen is built from the intent the panel's step button started.
        val screen = Robolectric.buildActivity(CompleteOrderActivity::class.java, shadowOf(panel).nextStartedActivity).setup().get()
        waitFor { screen.findViewById<View>(R.id.bottom).isShown }
        return screen
    }

    @Test
    fun aRaisedPriceAsksWhyThenCompletes() {
        val screen = openFromPanel()
        val header = screen.findViewById<RecyclerView>(R.id.header_options)
        assertEquals(1, header.adapter!!.itemCount)
        // Checking childCount as well as itemCount shows that the one header row is bound and laid
        // out, not only counted.
        assertEquals(1, header.childCount)
        assertEquals(4, screen.findViewById<RecyclerView>(R.id.order_options).adapter!!.itemCount)
        val price = screen.findViewById<FormatEditText>(R.id.price_edit_text)
        assertEquals("300", price.rawText)
        // Set through rawText, the same property read above, so the raised price is what the
        // screen compares against 300.
        price.rawText = "350"
        screen.findViewById<View>(R.id.complete_fab).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Clicks the first reason row. If row 0 is not laid out yet, the list view itself stands
        // in as the clicked view.
        dialog.listView.performItemClick(dialog.listView.getChildAt(0) ?: dialog.listView, 0, 0)
        waitFor { screen.isFinishing }
        assertEquals("The order is completed: 350", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutACurrentOrderTheScreenCloses() {
        // With current order id "0" the screen is expected to finish during create(), so setup()
        // is not used.
        AppState.currentOrderId = "0"
        val screen = Robolectric.buildActivity(CompleteOrderActivity::class.java).create().get()
        assertEquals(true, screen.isFinishing)
        assertEquals("This order is already cancelled", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aLockedPriceCompletesAtTheOrdersPrice() {
        // Starts order 106 through the API client on a separate thread and joins it, so the order
        // is started before the screen loads it.
        kotlin.concurrent.thread { networkComponent(app).apiClient.postText("api/v1/order/106/start", com.google.gson.JsonObject()) }.join()
        AppState.currentOrderId = "106"
        val screen = Robolectric.buildActivity(CompleteOrderActivity::class.java).setup().get()
        waitFor { screen.findViewById<View>(R.id.bottom).isShown }
        // Here complete_button is used instead of the fab. With the price locked, the order
        // completes at its own 700.
        screen.findViewById<View>(R.id.complete_button).performClick()
        waitFor { screen.isFinishing }
        assertEquals("The order is completed: 700", ShadowToast.getTextOfLatestToast())
    }
}
