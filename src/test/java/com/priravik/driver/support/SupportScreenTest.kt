/*
 * Checks the support screen against the stub server. Signed in, it lists four rows from the
 * server, and the last row shows no navigate arrow. The first row opens the ticket list, the
 * second a web page and the third the dialer. Without a session, a session-ended toast appears.
 */
package com.priravik.driver.support

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.R
import com.priravik.driver.feature.ticketlist.TicketListActivity
import com.priravik.driver.ui.activities.WebViewActivity
import com.quararo.support.SupportActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Support: its rows from the server lead to the driver's tickets, a web page or a call. */
@RunWith(RobolectricTestRunner::class)
class SupportScreenTest : ServerTest() {
    /**
     * Waits until a start is recorded, so the returned intent is not null once the wait ends.
     */
    private fun tap(list: RecyclerView, position: Int): Intent? {
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        var started: Intent? = null
        waitFor { nextStarted()?.also { started = it } != null }
        return started
    }

    @Test
    fun rowsLeadToTicketsWebPageOrCall() {
        signIn()
        val support = Robolectric.buildActivity(SupportActivity::class.java).setup().get()
        assertEquals("Support", support.findViewById<Toolbar>(R.id.toolbar).title)
        val list = support.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.adapter?.itemCount == 4 && list.findViewHolderForAdapterPosition(3) != null }
        // Row 3 is the only row checked for a hidden navigate arrow.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.navigate).visibility)

        assertEquals(TicketListActivity::class.java.name, tap(list, 0)!!.component?.className)
        val web = tap(list, 1)!!
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        assertEquals("https://example.org/help/payment", web.getStringExtra(WebViewActivity.EXTRA_URL))
        val call = tap(list, 2)!!
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertEquals("tel:+10000000000", call.dataString)
    }

    @Test
    fun withoutSessionTheErrorIsShown() {
        Robolectric.buildActivity(SupportActivity::class.java).setup()
        // With no sign-in, the server refuses the session and the screen reports it as a toast.
        waitFor { ShadowToast.getTextOfLatestToast() == "The session has ended" }
    }
}
