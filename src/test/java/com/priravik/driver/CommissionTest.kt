package com.priravik.driver

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.appComponent
import com.quararo.commission.CommissionActivity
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

/** A commission's info screen against the stub server. */
@RunWith(RobolectricTestRunner::class)
class CommissionTest {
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

    private fun until(what: String, done: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun open(id: Long) = Robolectric.buildActivity(CommissionActivity::class.java,
        Intent(app, CommissionActivity::class.java).putExtra("id", id).putExtra("title", "Order commission").putExtra("description", "Taken from each order"),
    ).setup().get()

    @Test
    fun infoShowsTheDetailsAndSharesThem() {
        val screen = open(1)
        val list = screen.findViewById<RecyclerView>(commission.R.id.recyclerView)
        until("the details") { list.adapter!!.itemCount == 3 }
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        assertEquals("Commission: Order commission", list.getChildAt(0).findViewById<TextView>(commission.R.id.tvTitle).text)
        assertEquals("Airport rules", list.getChildAt(2).findViewById<TextView>(commission.R.id.linkView).text)

        screen.findViewById<android.view.View>(commission.R.id.shareButton).performClick()
        val share = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("My commission\nBase rate: 10% of the fare\nAirport orders: 2% more", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun unknownCommissionShowsTheServersReason() {
        open(99)
        until("the error") { ShadowToast.getTextOfLatestToast() == "No such commission" }
    }
}
