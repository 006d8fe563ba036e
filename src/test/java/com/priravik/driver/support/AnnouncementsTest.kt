/*
 * Exercises the announcements flow screen against the stub server. One test signs in, opens the
 * first organization and checks the toolbar title and the bold header of the first announcement.
 * It then opens that announcement, checks its text and title, and goes Back until that header
 * turns normal. The other test starts the screen with no session and waits for the session-ended
 * toast. The list helper waits for a bound first row, so clicks never reach an unbound holder.
 */
package com.priravik.driver.support

import android.graphics.Typeface
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.R
import com.priravik.driver.feature.announcements.AnnouncementsFlowActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Announcements: the organizations, an organization's announcements, one announcement. */
@RunWith(RobolectricTestRunner::class)
class AnnouncementsTest : ServerTest() {
    /**
     * Re-looks up the view on every check, because the list may appear only after the flow swaps
     * its content. It succeeds only when the adapter holds exactly count items and row 0 already
     * has a view holder. The captured view is then returned.
     */
    private fun AnnouncementsFlowActivity.list(id: Int, count: Int): RecyclerView {
        lateinit var list: RecyclerView
        waitFor { findViewById<RecyclerView>(id)?.also { list = it }?.adapter?.itemCount == count && list.findViewHolderForAdapterPosition(0) != null }
        return list
    }

    /**
     * Null-asserts the holder, so it is only valid for a position that list() or a wait has
     * already seen bound.
     */
    private fun RecyclerView.header(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.announcement_header)

    @Test
    fun organizationsAnnouncementsAndOne() {
        signIn()
        val flow = Robolectric.buildActivity(AnnouncementsFlowActivity::class.java).setup().get()
        flow.list(R.id.vOrganizations, 2).findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val announcements = flow.list(R.id.vAnnouncements, 2)
        assertEquals("Central taxi park", flow.findViewById<Toolbar>(R.id.toolbar).title)
        // A null typeface is read as style 0, which equals Typeface.NORMAL, so only a real bold
        // face passes here.
        assertEquals(Typeface.BOLD, announcements.header(0).typeface?.style ?: 0)
        announcements.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        waitFor { flow.findViewById<TextView>(R.id.vText)?.text?.toString() == "On 31 December the office works until 15:00." }
        assertEquals("New year working hours", flow.findViewById<Toolbar>(R.id.toolbar).title)

        flow.onBackPressedDispatcher.onBackPressed()
        // After Back, the list is looked up again on each check rather than reused, so a recreated
        // view is found too. The wait ends only when the first header's style is NORMAL, with a
        // null typeface counting as 0.
        waitFor { flow.findViewById<RecyclerView>(R.id.vAnnouncements)?.findViewHolderForAdapterPosition(0)?.let { (it.itemView.findViewById<TextView>(R.id.announcement_header).typeface?.style ?: 0) == Typeface.NORMAL } == true }
    }

    @Test
    fun withoutSessionTheErrorIsShown() {
        Robolectric.buildActivity(AnnouncementsFlowActivity::class.java).setup()
        waitFor { ShadowToast.getTextOfLatestToast() == "The session has ended" }
    }
}
