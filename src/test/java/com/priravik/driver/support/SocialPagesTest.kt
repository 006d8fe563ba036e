/*
 * Checks the social pages screen against the stub server. Signed in, it shows the server's title
 * and three cards. The first card is a text line, the second opens a web page with its title and
 * the third opens the dialer. Without a session, no cards appear after a bounded wait.
 */
package com.priravik.driver.support

import android.content.Intent
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.R
import com.priravik.driver.ui.activities.WebViewActivity
import com.quararo.social_pages.SocialPagesActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Social pages: the title and the cards from the server; a card opens its page or its call. */
@RunWith(RobolectricTestRunner::class)
class SocialPagesTest : ServerTest() {
    /**
     * Clicks the row, then waits until some activity start is recorded and returns that intent. An
     * earlier pending start would be returned instead.
     */
    private fun RecyclerView.tap(position: Int): Intent {
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        var started: Intent? = null
        waitFor { nextStarted()?.also { started = it } != null }
        return started!!
    }

    @Test
    fun cardsOpenTheirLinks() {
        signIn()
        val screen = Robolectric.buildActivity(SocialPagesActivity::class.java).setup().get()
        assertEquals("We are online", screen.findViewById<Toolbar>(R.id.toolbar).title)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until the third row is bound, so taps on positions 1 and 2 find a holder.
        waitFor { list.adapter?.itemCount == 3 && list.findViewHolderForAdapterPosition(2) != null }
        assertEquals("Follow the park's news", (list.findViewHolderForAdapterPosition(0)!!.itemView as android.widget.TextView).text)

        val web = list.tap(1)
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        assertEquals("https://example.org/channel", web.getStringExtra(WebViewActivity.EXTRA_URL))
        assertEquals("The park's channel", web.getStringExtra(WebViewActivity.EXTRA_TITLE))
        val call = list.tap(2)
        // The phone card uses ACTION_DIAL, which only opens the dialer with the number filled in.
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertEquals("tel:+10000000001", call.dataString)
    }

    @Test
    fun withoutSessionNoPagesAreListed() {
        val screen = Robolectric.buildActivity(SocialPagesActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        var polls = 0
        // Lets the screen run through 25 checks before asserting the list is still empty.
        waitFor { ++polls > 25 }
        assertEquals(0, list.adapter?.itemCount)
    }
}
