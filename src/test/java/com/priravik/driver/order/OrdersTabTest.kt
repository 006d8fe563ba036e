/*
 * Runs one long scenario on MainActivity's Orders tab against the stub server. The current order's
 * title appears, and the step button is tapped through three labels. A fourth tap starts
 * CompleteOrderActivity, which the test builds from the recorded intent and completes, and after a
 * pause and resume the tab shows GroupsFragment. An order card for order 102 is then opened and
 * its recommended price tapped, and after another pause and resume the current order title
 * changes. Last, the Analytics log tag must hold both tab events.
 */
package com.priravik.driver.order

import android.view.View
import android.widget.TextView
import com.priravik.driver.R
import com.priravik.driver.app.AppState
import com.priravik.driver.cache.memory.MemoryCache
import com.priravik.driver.feature.order.OrderActivity
import com.priravik.driver.feature.order.complete.CompleteOrderActivity
import com.priravik.driver.ui.activities.MainActivity
import com.priravik.driver.ui.fragments.GroupsFragment
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The main screen's Orders tab follows the update: the current order's panel through its steps, the groups once it is over, then a requested order become current. */
@RunWith(RobolectricTestRunner::class)
class OrdersTabTest : OrderTestBase() {
    /**
     * Resets the process-wide state the scenario leaves behind, the cached current order and the
     * active flag, so later tests do not start with an order.
     */
    @After
    fun clear() {
        MemoryCache.getInstance().remove("CURRENT_ORDER")
        AppState.isOrderActive = false
    }

    @Test
    fun showsTheCurrentOrderUntilItIsOverThenTheGroupsThenTheRequestedOrder() {
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(app, null)).setup()
        // Read through safe calls because the title view may not exist yet, or may be gone once
        // the groups replace the panel.
        val title = { main.get().findViewById<TextView>(R.id.current_order_title)?.text?.toString() }
        waitFor { title() == "Economy №104" }
        val step = main.get().findViewById<TextView>(R.id.control_step)
        // Each tap must move the label to the next name in this list, and waiting after each tap
        // keeps the next tap from running ahead of the label change.
        for (next in listOf("On my way", "At the destination", "Complete")) {
            step.performClick()
            waitFor { step.text.toString() == next }
        }
        step.performClick()
        // Robolectric does not launch started activities, so the intent recorded by the fourth tap
        // is taken from the shadow and built by hand.
        val complete = Robolectric.buildActivity(CompleteOrderActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().get()
        waitFor { complete.findViewById<View>(R.id.bottom).isShown }
        complete.findViewById<View>(R.id.complete_fab).performClick()
        waitFor { complete.isFinishing }
        // Pausing and resuming lets the main screen pick up the finished order; this wait has its
        // own one-second limit.
        main.pause().resume()
        com.priravik.driver.waitFor(Duration.ofSeconds(1)) { main.get().supportFragmentManager.findFragmentById(R.id.tab_content) is GroupsFragment }

        val card = Robolectric.buildActivity(OrderActivity::class.java, OrderActivity.createIntent(app, 102, "LIST", false, false)).setup().get()
        waitFor { card.findViewById<View>(R.id.recommended_price)?.isShown == true }
        // Tapping the recommended price requests order 102 and closes the card; the main screen
        // must then show it as the current order.
        card.findViewById<View>(R.id.recommended_price).performClick()
        waitFor { card.isFinishing }
        main.pause().resume()
        com.priravik.driver.waitFor(Duration.ofSeconds(1)) { title() == "Comfort №102" }
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg == "pOrderTabReques {auto=1}" })
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg == "pListOrderTabOpen" })
    }
}
