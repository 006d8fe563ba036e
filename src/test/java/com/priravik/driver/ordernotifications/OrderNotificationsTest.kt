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
import com.priravik.shared.feature.order_notifications.OrderNotificationsFlowActivity
import login.loginComponent
import org.junit.After
import org.junit.Assert.assertEquals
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
        server = DispatchServer(0).start()
        appComponent(app).prefs.edit().putString("server_url", server.url()).commit()
    }

    @After
    fun tearDown() = server.stop()

    private fun waitFor(condition: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (runCatching(condition).getOrDefault(false)) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun start(login: String, directions: Boolean): Activity {
        loginComponent(app).loginRepository.signIn(login, "secret")
        val intent = Intent(app, OrderNotificationsFlowActivity::class.java).putExtra("extra_open_intercity_directions", directions)
        return Robolectric.buildActivity(OrderNotificationsFlowActivity::class.java, intent).setup().get()
    }

    private fun rows(activity: Activity) = activity.findViewById<RecyclerView>(R.id.rvOrderNotifications).let { rv ->
        rv.measure(0, 0); rv.layout(0, 0, 1000, 3000)
        (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** Each row: title, then the switch's state or (without a switch) the subtitle. */
    private fun texts(activity: Activity) = rows(activity).map { row ->
        val switch = row.findViewById<SwitchCompat>(R.id.swNotificationValue)
        row.findViewById<TextView>(R.id.tvNotificationTitle).text.toString() + " / " +
            if (switch.visibility == View.VISIBLE) switch.isChecked else row.findViewById<TextView>(R.id.tvNotificationSubtitle).text
    }

    @Test
    fun settingsRowsSwitchAndOpenTheDirections() {
        val flow = start("driver1", false)
        waitFor { texts(flow) == listOf("Orders nearby / true", "Orders from the airport / false", "Intercity directions / 1") }
        assertEquals("Order notifications", flow.findViewById<TextView>(R.id.toolbar_title).text.toString())
        rows(flow)[1].performClick()
        waitFor { texts(flow)[1] == "Orders from the airport / true" }

        rows(flow)[2].performClick()
        waitFor { texts(flow).first() == "Moscow – Tver / true" }
    }

    @Test
    fun directionsListShowsDaysTimesAndTurnsOneOn() {
        val flow = start("driver1", true)
        waitFor { texts(flow) == listOf("Moscow – Tver / true", "Tver – any city / false") }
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
}
