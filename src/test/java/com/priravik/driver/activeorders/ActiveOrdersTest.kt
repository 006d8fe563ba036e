/*
 * Drives the active-orders flow as driver1 against a DispatchServer that each test gets anew.
 * setUp writes the server's URL and the onboarding flag into preferences, then signs in. Each test
 * builds the flow activity and polls until the list rows show the expected texts. It clicks
 * through the flow, and where the flow starts a new activity, it builds that activity from the
 * started intent. The list helpers measure and lay out the RecyclerView themselves, so rows exist
 * without a real window.
 */
package com.priravik.driver.activeorders

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.appComponent
import com.priravik.shared.feature.active_orders.ActiveOrdersFlowActivity
import com.priravik.shared.feature.active_orders.PassedOrdersComponent
import com.priravik.shared.feature.active_orders.R
import com.priravik.shared.feature.active_orders.onboarding.presentation.MULTI_ORDERS_ONBOARDING_SHOWN
import login.loginComponent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.DispatchServer

/** The active orders (assigned, passed on), as driver1 against the stub server. */
@RunWith(RobolectricTestRunner::class)
class ActiveOrdersTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: DispatchServer

    @Before
    fun setUp() {
        server = DispatchServer(0).start()
        // commit writes synchronously, so the URL and the onboarding flag are stored before
        // sign-in and the activity read them. Marking the onboarding as shown lets the passing
        // orders open directly, except in the test that removes the flag.
        appComponent(app).prefs.edit().putString("server_url", server.url()).putBoolean(MULTI_ORDERS_ONBOARDING_SHOWN, true).commit()
        loginComponent(app).loginRepository.signIn("driver1", "secret")
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The step is zero, so the main looper runs the tasks that are due but its clock does not
     * move.
     */
    private fun waitFor(condition: () -> Boolean) = com.priravik.driver.waitFor(condition = condition)

    /**
     * The fixed 1000 by 3000 box gives the list a size, which it needs before it binds any child.
     * A list absent from the current screen yields an empty list, so a wait can poll before that
     * screen appears.
     */
    private fun rows(activity: Activity, list: Int) = activity.findViewById<RecyclerView>(list)?.let { rv ->
        rv.measure(0, 0); rv.layout(0, 0, 1000, 3000)
        (0 until rv.childCount).map { rv.getChildAt(it) }
    }.orEmpty()

    /**
     * A header row is a TextView itself and other rows are read through tvAddress, so the first
     * entry is the count header, e.g. "Orders assigned to you: 1".
     */
    private fun texts(activity: Activity, list: Int) = rows(activity, list).map { row ->
        (row as? TextView)?.text?.toString() ?: row.findViewById<TextView>(R.id.tvAddress).text.toString()
    }

    @Test
    fun aPassedOrderIsTakenBackAmongTheAssignedOnes() {
        val flow = Robolectric.buildActivity(ActiveOrdersFlowActivity::class.java).setup().get()
        waitFor { texts(flow, R.id.rvAssignedOrders) == listOf("Orders assigned to you: 1", "Lenina 1 - Mira 10") }
        flow.findViewById<View>(R.id.btnPassingOrders).performClick()
        waitFor { texts(flow, R.id.recyclerView) == listOf("Orders you passed on: 1", "Station square - Airport") }
        // Index 1 is the passed order, because index 0 is the header.
        rows(flow, R.id.recyclerView)[1].performClick()
        waitFor { flow.isFinishing }

        // Taking the order back finishes this flow and starts a new one, which is built here from
        // that started intent, so the "yours again" dialog comes from its extras.
        val again = Robolectric.buildActivity(ActiveOrdersFlowActivity::class.java, shadowOf(flow).nextStartedActivity).setup().get()
        assertEquals("Order 202 (Station square - Airport) is yours again",
            (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString())
        waitFor { texts(again, R.id.rvAssignedOrders) == listOf("Orders assigned to you: 2", "Lenina 1 - Mira 10", "Station square - Airport") }
    }

    @Test
    fun passedOrdersWithoutTheServerSaySoAndAreTriedAgainOnce() {
        val flow = Robolectric.buildActivity(ActiveOrdersFlowActivity::class.java).setup().get()
        waitFor { texts(flow, R.id.rvAssignedOrders).size == 2 }
        // The server stops only after the assigned list has loaded, so only the passed-orders
        // request fails.
        server.stop()
        flow.findViewById<View>(R.id.btnPassingOrders).performClick()
        // Two toasts are expected: one for the failed request and one for its single repeat.
        waitFor { ShadowToast.shownToastCount() == 2 }
        assertEquals("No connection to the server", ShadowToast.getTextOfLatestToast())
        // About 400 ms of further idling gives any third attempt time to post another toast, which
        // 133 would catch.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    fun theFirstTimeThePassingOrdersComeAfterTheMultiOrderOnboarding() {
        // With the flag removed, the first tap on the passing orders shows the onboarding.
        appComponent(app).prefs.edit().remove(MULTI_ORDERS_ONBOARDING_SHOWN).commit()
        val flow = Robolectric.buildActivity(ActiveOrdersFlowActivity::class.java).setup().get()
        waitFor { texts(flow, R.id.rvAssignedOrders).size == 2 }
        flow.findViewById<View>(R.id.btnPassingOrders).performClick()
        // Each of the three onboarding pages is recorded as "title / next button text / back
        // visible" before Next is tapped.
        val steps = (1..3).map {
            waitFor { flow.findViewById<View>(R.id.bNext) != null }
            assertEquals(View.GONE, flow.findViewById<View>(R.id.bClose).visibility)
            val step = listOf(R.id.tvTitle, R.id.bNext).joinToString(" / ") { flow.findViewById<TextView>(it).text } +
                " / back " + (flow.findViewById<View>(R.id.bBack).visibility == View.VISIBLE)
            flow.findViewById<View>(R.id.bNext).performClick()
            step
        }
        assertEquals(listOf("Take a passing order / Next / back false", "Both orders in one list / Next / back true",
            "Pass an order on / Got it / back true"), steps)
        waitFor { texts(flow, R.id.recyclerView) == listOf("Orders you passed on: 1", "Station square - Airport") }
        // After back returns to the assigned list, the second tap opens the passed orders at once,
        // because the onboarding is not repeated.
        flow.onBackPressedDispatcher.onBackPressed()
        waitFor { texts(flow, R.id.rvAssignedOrders).size == 2 }
        flow.findViewById<View>(R.id.btnPassingOrders).performClick()
        waitFor { texts(flow, R.id.recyclerView).size == 2 }
    }

    @Test
    fun aSingleTopMessageIsShownByTheFlowOnTop() {
        val controller = Robolectric.buildActivity(ActiveOrdersFlowActivity::class.java).setup()
        val flow = controller.get()
        // The dependency map keyed by class holds a factory, and calling it gives the component
        // used here as a router.
        val router = flow.dependencies.getValue(PassedOrdersComponent::class.java)() as PassedOrdersComponent
        router.openMessage(flow.supportFragmentManager.fragments.first(), "Order 202 is yours again", singleTop = true, clearHistory = true)
        // With singleTop the flow stays open, and the message reaches it through newIntent on the
        // same activity, not through a new one.
        assertFalse(flow.isFinishing)
        controller.newIntent(shadowOf(flow).nextStartedActivity)
        assertEquals("Order 202 is yours again",
            (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
