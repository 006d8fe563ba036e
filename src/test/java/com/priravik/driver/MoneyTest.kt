/*
 * Exercises the money screens (transfer to another driver, top-up, organizations and shift
 * purchases) under Robolectric against a stub server that is started for each test, with driver1
 * signed in first. Each test opens an activity with explicit extras, polls until the server's data
 * appears, and acts through clicks and dialogs. It then checks the result both on screen and on
 * the server through the Money helpers, which read balances and mark payments as paid there. Row
 * helpers lay out a RecyclerView by hand before reading or clicking its children.
 */
package com.priravik.driver

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.appComponent
import com.priravik.driver.feature.funds.ReplenishActivity
import com.priravik.driver.feature.moneytransfer.MoneyTransferToDriverActivity
import com.priravik.driver.feature.organization.OrganizationActivity
import com.priravik.driver.feature.organization.OrganizationListActivity
import com.priravik.driver.ui.activities.ShiftPurchaseActivity
import com.priravik.driver.ui.activities.WebViewActivity
import login.loginComponent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
import stubs.Money

/** The money screens against the stub server, signed in as driver1 (1500 in City Taxi). */
@RunWith(RobolectricTestRunner::class)
class MoneyTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: DispatchServer

    @Before
    fun setUp() {
        server = DispatchServer(0).start()
        appComponent(app).prefs.edit().putString("server_url", server.url()).commit()
        loginComponent(app).loginRepository.signIn("driver1", "secret")
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Drains the main looper and checks the condition up to 250 times, 20 ms apart, then fails
     * with the named wait after about 5 seconds.
     */
    private fun until(what: String, done: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Only Long extras are supported, and each pair becomes one extra before setup runs the
     * activity to resumed.
     */
    private fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, Long>): T {
        val intent = android.content.Intent(app, cls)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Measuring with 0 means an unspecified size, and the layout at 1080 by 4000 makes the adapter
     * bind rows as children. Without this, childCount stays 0.
     */
    private fun layOut(list: RecyclerView) {
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
    }

    /**
     * Returns only the rows laid out within the 4000 pixels. Items further down would not be
     * children and so would be missing.
     */
    private fun rows(list: RecyclerView): List<String> {
        layOut(list)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() }
    }

    /**
     * Searches the current children without laying the list out again, so rows or layOut must run
     * first. first throws NoSuchElementException when no title matches.
     */
    private fun clickRow(list: RecyclerView, title: String) =
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.title).text == title }.performClick()

    /**
     * Presses the positive button of the most recent dialog, which must be an AlertDialog.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun transferMovesMoneyToAnotherDriver() {
        val screen = open(MoneyTransferToDriverActivity::class.java)
        val send = screen.findViewById<View>(R.id.send)
        // The send button is disabled while a check runs, so waiting for it to be enabled again
        // marks the end of each attempt.
        until("organizations") { screen.findViewById<Spinner>(R.id.organizations).count == 3 }

        // An empty login is refused first, then 2000 is more than the 1500 balance, and only 100
        // goes through. driver1 ends at 1500 − 100 = 1400 and driver2 at 150, and the profile
        // shows 1400 as well.
        send.performClick()
        until("the check") { send.isEnabled }
        assertEquals("Enter the driver's login", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)

        screen.findViewById<TextView>(R.id.login).text = "driver2"
        screen.findViewById<TextView>(R.id.data).text = "2000"
        send.performClick()
        until("the refusal") { send.isEnabled }
        assertEquals("Not enough money: the balance is 1500.00 RUB", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)

        screen.findViewById<TextView>(R.id.data).text = "100"
        send.performClick()
        until("the transfer") { screen.isFinishing }
        assertEquals("100.00 RUB sent to driver2", ShadowToast.getTextOfLatestToast())
        assertEquals(1400.0, Money.balance(server, "driver1", 1), 0.0)
        assertEquals(150.0, Money.balance(server, "driver2", 1), 0.0)
        val profile = open(com.priravik.driver.ui.activities.ProfileActivity::class.java)
        until("the profile") { profile.findViewById<TextView>(R.id.balanceValue).text == "1400.00 RUB" }
    }

    @Test
    fun topUpOpensTheProvidersPageAndTheBalanceWaitsForThePayment() {
        // Opens top-up for organization 1. The payments block becomes visible once the methods
        // have loaded, and the hint shows the limits of 100 to 15000.
        val screen = open(ReplenishActivity::class.java, "id_organization" to 1L)
        val methods = screen.findViewById<RecyclerView>(R.id.recyclerViewPaymentMethods)
        until("payment methods") { screen.findViewById<View>(R.id.constraintLayoutPayments).visibility == View.VISIBLE }
        assertEquals(listOf("Card **** 4242", "Fast payments"), rows(methods))
        assertEquals("From 100 to 15000", screen.findViewById<TextView>(R.id.editTextSum).hint)

        // Picking a method and entering 500 opens WebViewActivity on the stub's pay URL, whose
        // last path segment is the payment id.
        clickRow(methods, "Fast payments")
        screen.findViewById<TextView>(R.id.editTextSum).text = "500"
        screen.findViewById<View>(R.id.buttonSend).performClick()
        var page: android.content.Intent? = null
        until("the payment page") { shadowOf(app).nextStartedActivity?.also { page = it } != null }
        assertEquals(WebViewActivity::class.java.name, page!!.component!!.className)
        assertTrue(page!!.getStringExtra("web_url")!!.startsWith(server.url() + "api/v1/billing/pay/"))

        // The provider's stand-in answers unpaid: the balance stays until the test pays.
        assertEquals(1500.0, Money.balance(server, "driver1", 1), 0.0)
        // Paying that id on the server credits the 500: 1500 + 500 = 2000.
        Money.pay(server, page!!.getStringExtra("web_url")!!.substringAfterLast('/'))
        assertEquals(2000.0, Money.balance(server, "driver1", 1), 0.0)
    }

    @Test
    fun organizationsListPriorityAndOneOrganizationsCars() {
        val list = open(OrganizationListActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.list)
        // Lists the three organizations in server order. The toolbar menu's first item switches to
        // priority mode, titled Priority, until Save restores the title.
        until("organizations") { rows.adapter!!.itemCount == 3 }
        assertEquals(listOf("City Taxi", "Airport Transfer", "Night Cargo"), rows(rows))

        val toolbar = list.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        toolbar.findViewById<View>(R.id.action_menu).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val popup = shadowOf(app).latestPopupWindow.contentView
        // The popup content is either the ListView itself, holds it under android.R.id.list, or
        // has it as its first child, and the elvis chain tries each in turn.
        val items = (popup as? android.widget.ListView) ?: popup.findViewById(android.R.id.list) ?: (popup as android.view.ViewGroup).getChildAt(0) as android.widget.ListView
        items.performItemClick(null, 0, 0)
        assertEquals("Priority", toolbar.title)
        list.findViewById<View>(R.id.save).performClick()
        until("the saved order") { ShadowToast.getTextOfLatestToast() == "The priority is saved" }
        assertEquals("Organizations", toolbar.title)

        // Clicking City Taxi only records the started intent, because Robolectric does not launch
        // it. The test therefore builds OrganizationActivity from that intent by hand.
        clickRow(rows, "City Taxi")
        val started = shadowOf(app).nextStartedActivity
        val org = Robolectric.buildActivity(OrganizationActivity::class.java, started).setup().get()
        val info = org.findViewById<RecyclerView>(R.id.organization_info_list)
        until("the organization") { info.adapter!!.itemCount > 0 }
        assertEquals("City Taxi (1500.00 RUB)", org.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)
        assertEquals(listOf("Information", "Rules", "Cars", "Kia Rio A123BC", "Skoda Octavia K456MH"), rows(info))

        // Tapping a car asks for confirmation. Afterwards the fifth row's value reads "Request
        // sent" and the screen stays open.
        clickRow(info, "Skoda Octavia K456MH")
        confirm()
        until("the join") { rows(info).size == 5 && info.getChildAt(4).findViewById<TextView>(R.id.value).text == "Request sent" }
        assertFalse(org.isFinishing)
    }

    @Test
    fun shiftTariffIsBoughtFromTheBalance() {
        val screen = open(ShiftPurchaseActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.listview)
        until("tariffs") { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("12 hours", "24 hours"), rows(list))

        // The 24-hour tariff costs 500, so confirming it takes the balance from 1500 to 1000.
        clickRow(list, "24 hours")
        assertEquals("Buy the shift 24 hours for 500 RUB?", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        confirm()
        until("the purchase") { ShadowToast.getTextOfLatestToast() == "The shift 24 hours is bought" }
        assertEquals(1000.0, Money.balance(server, "driver1", 1), 0.0)
    }

    /**
     * Formats each shift row as "title: subtitle", the form the swap assertion compares against.
     */
    private fun shiftRows(list: RecyclerView): List<String> {
        layOut(list)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .map { "${it.findViewById<TextView>(buyshift.R.id.tvTitle).text}: ${it.findViewById<TextView>(buyshift.R.id.tvSubTitle).text}" }
    }

    /**
     * Calls shiftRows only for its layout side effect, then clicks the action button of the first
     * row with that title.
     */
    private fun shiftAction(list: RecyclerView, title: String) = shiftRows(list).let { (0 until list.childCount).map { list.getChildAt(it) } }
        .first { it.findViewById<TextView>(buyshift.R.id.tvTitle).text == title }.findViewById<View>(buyshift.R.id.bAction).performClick()

    @Test
    fun shiftListBuysThenActivatesAfterConfirmation() {
        val screen = open(com.quararo.buy_shift.ShiftListActivity::class.java)
        val list = screen.findViewById<RecyclerView>(buyshift.R.id.rvShifts)
        until("shifts") { list.adapter!!.itemCount == 3 }

        // Buying Day 12 h takes 300 (1500 to 1200). Confirming the action on Night 10 h then makes
        // it active, while the day shifts keep their hours.
        shiftAction(list, "Day 12 h")
        confirm()
        until("the purchase") { Money.balance(server, "driver1", 1) == 1200.0 }

        shiftAction(list, "Night 10 h")
        confirm()
        until("the swap") { "Night 10 h: Active now" in shiftRows(list) }
        assertEquals(listOf("Day 12 h: 08:00 - 20:00", "Day 24 h: 08:00 - 08:00", "Night 10 h: Active now"), shiftRows(list))
    }

    @Test
    fun shiftListOffersRetryWhenTheServerFails() {
        // Stopping the server before the screen opens makes the load fail and shows Retry. A new
        // server is then started so that tearDown stops a running one.
        server.stop()
        val screen = open(com.quararo.buy_shift.ShiftListActivity::class.java)
        val retry = screen.findViewById<View>(buyshift.R.id.bRetry)
        until("the load error") { retry.visibility == View.VISIBLE }
        assertEquals("The shifts could not be loaded.", screen.findViewById<TextView>(buyshift.R.id.tvMessage).text)
        server = DispatchServer(0).start()
    }
}
