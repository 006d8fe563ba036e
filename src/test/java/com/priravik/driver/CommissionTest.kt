/*
 * Drives the commission activity under Robolectric against a stub dispatch server that is started
 * fresh for each test. setUp points the app's saved server URL at that server and signs in driver1
 * before any screen is built, and tearDown stops it. Each test builds the activity and then polls
 * with until, because the screens load their data from the server and assertions must wait for it.
 * RecyclerViews are measured and laid out by hand so that their rows exist as child views before
 * they are read or clicked.
 */
package com.priravik.driver

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.appComponent
import com.quararo.commission.CommissionActivity
import login.loginComponent
import org.junit.After
import org.junit.Assert.assertEquals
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

/** The commission screens (list, calculator and its choice, info) against the stub server. */
@RunWith(RobolectricTestRunner::class)
class CommissionTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: DispatchServer

    @Before
    fun setUp() {
        server = DispatchServer(0).start()
        // The URL is written before signing in and before any activity exists, so everything that
        // reads server_url afterwards sees this server.
        appComponent(app).prefs.edit().putString("server_url", server.url()).commit()
        loginComponent(app).loginRepository.signIn("driver1", "secret")
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Runs up to 250 rounds of draining queued main-thread work, checking the condition and
     * sleeping 20 ms, so it gives up after about 5 seconds of real time. Idling before each check
     * lets callbacks posted to the main looper run, and the failure message names what was
     * awaited.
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
     * Opens a single commission by id. setup() drives the activity through create, start and
     * resume, so loading starts immediately. The title extra reappears in the first row as
     * "Commission: Order commission".
     */
    private fun open(id: Long) = Robolectric.buildActivity(CommissionActivity::class.java,
        Intent(app, CommissionActivity::class.java).putExtra("id", id).putExtra("title", "Order commission").putExtra("description", "Taken from each order"),
    ).setup().get()

    @Test
    fun infoShowsTheDetailsAndSharesThem() {
        val screen = open(1)
        val list = screen.findViewById<RecyclerView>(commission.R.id.recyclerView)
        until("the details") { list.adapter!!.itemCount == 3 }
        // A RecyclerView has no child views until it is measured and laid out. The 4000-pixel
        // height leaves room for all three rows, so getChildAt(2) exists.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        assertEquals("Commission: Order commission", list.getChildAt(0).findViewById<TextView>(commission.R.id.tvTitle).text)
        assertEquals("Airport rules", list.getChildAt(2).findViewById<TextView>(commission.R.id.linkView).text)

        // The started intent carries the real share intent in EXTRA_INTENT, as a chooser intent
        // does, and that inner intent holds the shared text.
        screen.findViewById<android.view.View>(commission.R.id.shareButton).performClick()
        val share = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("My commission\nBase rate: 10% of the fare\nAirport orders: 2% more", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun unknownCommissionShowsTheServersReason() {
        // Id 99 is unknown to the stub server, and the test passes only once the server's reason
        // reaches a toast.
        open(99)
        until("the error") { ShadowToast.getTextOfLatestToast() == "No such commission" }
    }

    /**
     * Expects every direct child of the row to be a TextView. Any other child type throws
     * ClassCastException.
     */
    private fun lines(view: View) = (view as ViewGroup).let { group -> (0 until group.childCount).map { (group.getChildAt(it) as TextView).text.toString() } }

    /**
     * Without extras the activity opens on the list. It counts as ready once the first commission
     * block reads 15% by the auto tariff. The lookup is nullable because the block is absent until
     * the data arrives.
     */
    private fun openList() = Robolectric.buildActivity(CommissionActivity::class.java).setup().get().also { screen ->
        until("the commissions") { screen.findViewById<View?>(commission.R.id.firstCommission)?.let(::lines) == listOf("15%", "Economy, by the auto tariff") }
    }

    @Test
    fun listShowsTheCarTariffAndEveryTariff() {
        val screen = openList()
        assertEquals("Kia Rio A123BC", screen.findViewById<TextView>(commission.R.id.tvAutoName).text)
        assertEquals("Economy", screen.findViewById<TextView>(commission.R.id.tvTariff).text)

        // Tapping the tariff row switches to the tariff list, which hides the auto-tariff block.
        // Expanding then fills the container, whose first row is Comfort at 18%.
        screen.findViewById<View>(commission.R.id.clTariff).performClick()
        until("the tariffs") { screen.findViewById<View>(commission.R.id.cvAutoTariffBlock).visibility == View.GONE }
        screen.findViewById<View>(commission.R.id.bExpand).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("18%", "Comfort"), lines(screen.findViewById<ViewGroup>(commission.R.id.commissionsContainer).getChildAt(0)))

        // Back returns to the list. until waits for the car row to be re-created before it is
        // tapped, and that tap opens the driver's own three-row commission.
        screen.onBackPressed()
        until("the list") { screen.findViewById<View?>(commission.R.id.clAuto) != null }
        screen.findViewById<View>(commission.R.id.clAuto).performClick()
        until("the driver's own commission") { screen.findViewById<RecyclerView?>(commission.R.id.recyclerView)?.adapter?.itemCount == 3 }
    }

    /**
     * Returns the screen together with the option list once the list has four items, laid out so
     * its rows can be clicked. options is assigned inside the wait lambda because the list only
     * exists after the calculator opens.
     */
    private fun openCalculator(): Pair<android.app.Activity, RecyclerView> {
        val screen = openList()
        screen.findViewById<View>(commission.R.id.bCalculate).performClick()
        var options: RecyclerView? = null
        until("the options") { options = screen.findViewById(commission.R.id.rvItems); options?.adapter?.itemCount == 4 }
        options!!.measure(0, 0)
        options!!.layout(0, 0, 1080, 4000)
        return screen to options!!
    }

    /**
     * Child at the given index of the commission block. The tests read old and new values from
     * index 1.
     */
    private fun row(screen: android.app.Activity, index: Int) = screen.findViewById<ViewGroup>(commission.R.id.llCommissions).getChildAt(index)

    @Test
    fun calculatorRecalculatesAndTheChoiceSetsTheCommission() {
        val (screen, options) = openCalculator()
        // Selecting the fourth option recalculates the new commission to 14%, while the old value
        // reads 16%.
        options.getChildAt(3).findViewById<View>(commission.R.id.cbSelected).performClick()
        until("the new commission") { row(screen, 1)?.findViewById<TextView>(commission.R.id.tvNewCommission)?.text == "14%" }
        assertEquals("16%", row(screen, 1).findViewById<TextView>(commission.R.id.tvOldCommission).text.toString())

        screen.findViewById<View>(commission.R.id.btnApply).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Apply shows an AlertDialog list. Item 1 is the options-based 14%, and picking it makes
        // the first commission read "14%, Economy, by the options".
        val choice = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("By the options: 14%", choice.listView.adapter.getItem(1))
        choice.listView.performItemClick(null, 1, 1)
        until("the chosen commission") { screen.findViewById<View?>(commission.R.id.firstCommission)?.let(::lines) == listOf("14%", "Economy, by the options") }
    }

    @Test
    fun blockedOptionCannotBeTurnedOff() {
        val (screen, options) = openCalculator()
        // Option 1 is blocked. Clicking its box leaves it checked and the old-commission text
        // empty, so nothing changed, and tapping its lock area shows the tariff's reason in a
        // toast.
        val insurance = options.getChildAt(1)
        insurance.findViewById<CheckBox>(commission.R.id.cbSelected).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(insurance.findViewById<CheckBox>(commission.R.id.cbSelected).isChecked)
        assertEquals("", row(screen, 1).findViewById<TextView>(commission.R.id.tvOldCommission).text.toString())
        insurance.findViewById<View>(commission.R.id.lBlocked).performClick()
        until("the reason") { ShadowToast.getTextOfLatestToast() == "Required by the tariff" }
    }
}
