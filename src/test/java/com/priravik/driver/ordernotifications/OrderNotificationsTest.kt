/*
 * Drives OrderNotificationsFlowActivity against the stub server for two logins: driver1, who has
 * settings and intercity directions, and driver2, who is refused with a toast. start signs in and
 * opens the flow at either the settings list or, through the extra, the directions list. rows
 * forces a layout so the list's children exist, and texts folds each row into its title plus its
 * switch state or subtitle. pick completes a PickCityActivity that was opened for a result and
 * feeds the result back. The tests cover toggling rows, creating a direction, and removing
 * directions down to the onboarding.
 */
package com.priravik.driver.ordernotifications

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.appComponent
import com.priravik.driver.R
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import com.priravik.feature.change_city.pick_city.ui.PickCityActivity
import com.priravik.shared.feature.order_notifications.OrderNotificationsFlowActivity
import kankan.wheel.widget.WheelView
import org.robolectric.shadows.ShadowDialog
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
import org.robolectric.shadows.ShadowToast
import stubs.DispatchServer

/** Order notification settings and intercity directions, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class OrderNotificationsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: DispatchServer

    @Before
    fun setUp() {
        // Each test gets its own server, and server_url points at it before any sign-in.
        server = DispatchServer(0).start()
        appComponent(app).prefs.edit().putString("server_url", server.url()).commit()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * An exception thrown while views are still missing counts as false, so polling goes on
     * instead of failing the test.
     */
    private fun waitFor(condition: () -> Boolean) = com.priravik.driver.waitFor { runCatching(condition).getOrDefault(false) }

    private fun start(login: String, directions: Boolean): Activity {
        loginComponent(app).loginRepository.signIn(login, "secret")
        val intent = Intent(app, OrderNotificationsFlowActivity::class.java).putExtra("extra_open_intercity_directions", directions)
        return Robolectric.buildActivity(OrderNotificationsFlowActivity::class.java, intent).setup().get()
    }

    /**
     * Measuring and laying out within a 1000×3000 box makes the RecyclerView create its children,
     * which are then read in order.
     */
    private fun rows(activity: Activity, list: Int = R.id.rvOrderNotifications) = activity.findViewById<RecyclerView>(list).let { rv ->
        rv.measure(0, 0); rv.layout(0, 0, 1000, 3000)
        (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** Each row: title, then the switch's state or (without a switch) the subtitle. */
    private fun texts(activity: Activity) = rows(activity).map { row ->
        val switch = row.findViewById<SwitchCompat>(R.id.swNotificationValue)
        // A visible switch adds true or false, otherwise the subtitle text is added; for example
        // "Orders nearby / true".
        row.findViewById<TextView>(R.id.tvNotificationTitle).text.toString() + " / " +
            if (switch.visibility == View.VISIBLE) switch.isChecked else row.findViewById<TextView>(R.id.tvNotificationSubtitle).text
    }

    @Test
    fun settingsRowsSwitchAndOpenTheDirections() {
        val flow = start("driver1", false)
        // The server starts the list with two switch rows and a directions row whose subtitle is
        // 1.
        waitFor { texts(flow) == listOf("Orders nearby / true", "Orders from the airport / false", "Intercity directions / 1") }
        assertEquals("Order notifications", flow.findViewById<TextView>(R.id.toolbar_title).text.toString())
        // Tapping a row flips its switch.
        rows(flow)[1].performClick()
        waitFor { texts(flow)[1] == "Orders from the airport / true" }

        // The third row opens the directions list, whose first row is then the first direction.
        rows(flow)[2].performClick()
        waitFor { texts(flow).first() == "Moscow – Tver / true" }
    }

    @Test
    fun directionsListShowsDaysTimesAndTurnsOneOn() {
        val flow = start("driver1", true)
        waitFor { texts(flow) == listOf("Moscow – Tver / true", "Tver – any city / false") }
        // Subtitles are read even from switch rows; they hold each direction's days and time
        // window.
        val subtitles = rows(flow).map { it.findViewById<TextView>(R.id.tvNotificationSubtitle).text.toString() }
        assertEquals(listOf("mon wed 08:00–12:00", "Every day 18:00–22:00"), subtitles)
        rows(flow)[1].performClick()
        waitFor { texts(flow)[1] == "Tver – any city / true" }
    }

    @Test
    fun aDriverWithoutTheSettingsIsToldSo() {
        start("driver2", false)
        waitFor { ShadowToast.getTextOfLatestToast() == "Order notifications are not available to you" }
    }

    /** Picks [city] in the city picker that [flow] opened, and hands the pick back. */
    private fun pick(flow: Activity, city: String) {
        // The picker was started for a result; its intent is taken from the flow's shadow and the
        // picker is built from it.
        val started = shadowOf(flow).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(PickCityActivity::class.java, started.intent).setup().get()
        val list = picker.findViewById<ListView>(R.id.listview)
        // The wait polls the adapter until the city name is present before any item is clicked.
        waitFor { (0 until list.adapter.count).any { list.adapter.getItem(it).toString() == city } }
        shadowOf(list).performItemClick((0 until list.adapter.count).first { list.adapter.getItem(it).toString() == city })
        // The picker's result intent is handed to the flow by hand, and the main looper is then
        // drained so the flow applies it.
        shadowOf(flow).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aDirectionIsCreatedWithItsDaysAndTimeAndListed() {
        val flow = start("driver1", true)
        waitFor { texts(flow).size == 2 }
        // Add opens a dialog, and confirming it leads to the creation form with its create button.
        flow.findViewById<View>(R.id.btnAddDirection).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirmDirection).performClick()
        waitFor { flow.findViewById<View>(R.id.btnCreateDirection) != null }
        flow.findViewById<View>(R.id.tvFromLocation).performClick()
        pick(flow, "Kazan")
        flow.findViewById<View>(R.id.tvToLocation).performClick()
        pick(flow, "Samara")
        assertEquals("Kazan / Samara", listOf(R.id.tvFromLocation, R.id.tvToLocation).joinToString(" / ") { flow.findViewById<TextView>(it).text })

        // no day chosen: the screen says so and sends nothing
        flow.findViewById<View>(R.id.btnCreateDirection).performClick()
        // Creating with no day chosen reveals the days error.
        assertEquals(View.VISIBLE, flow.findViewById<View>(R.id.tvDaysError).visibility)
        // Rows 0 and 4 of the days list are chosen, which the listed direction later shows as mon
        // fri.
        rows(flow, R.id.daysList).let { days -> days[0].performClick(); days[4].performClick() }
        flow.findViewById<View>(R.id.etFromTime).performClick()
        // Item 6 on the hours wheel makes the start 06:00; the end is left as it is and shows as
        // 20:00 in the listed subtitle.
        ShadowDialog.getLatestDialog().findViewById<WheelView>(R.id.hoursWheel).currentItem = 6
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirmTime).performClick()
        assertEquals("from 06:00", flow.findViewById<TextView>(R.id.etFromTime).text.toString())
        flow.findViewById<View>(R.id.btnCreateDirection).performClick()

        waitFor { texts(flow) == listOf("Moscow – Tver / true", "Tver – any city / false", "Kazan – Samara / true") }
        assertEquals("mon fri 06:00–20:00", rows(flow)[2].findViewById<TextView>(R.id.tvNotificationSubtitle).text.toString())
    }

    @Test
    fun directionsAreRemovedAndWithNoneLeftTheirOnboardingShowsOnce() {
        val flow = start("driver1", true)
        waitFor { texts(flow).size == 2 }
        // The toolbar item switches the list into removal mode with its own title; the rows then
        // show subtitles because no switch is visible.
        flow.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.directions_settings, 0)
        waitFor { flow.findViewById<Toolbar>(R.id.toolbar).title == "Remove a direction" && texts(flow).size == 2 }
        assertEquals("Moscow – Tver / mon wed 08:00–12:00", texts(flow)[0])
        // In this mode a tap on a row removes that direction.
        rows(flow)[0].performClick()
        waitFor { texts(flow) == listOf("Tver – any city / Every day 18:00–22:00") }
        rows(flow)[0].performClick()

        // With no directions left the onboarding block appears, and its action leads back to the
        // empty directions list.
        waitFor { flow.findViewById<TextView>(R.id.tvAdvertisingTitle)?.text == "Intercity orders on your routes" }
        flow.findViewById<View>(R.id.btnAdvertisingAction).performClick()
        waitFor { flow.findViewById<View>(R.id.btnAddDirection) != null }
        // Twenty rounds of idling and sleeping give pending work time to run, so the last check
        // shows that the onboarding has not come back.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertTrue(rows(flow).isEmpty() && flow.findViewById<View>(R.id.tvAdvertisingTitle) == null)
    }
}
