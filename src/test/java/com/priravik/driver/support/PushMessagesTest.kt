/*
 * Fills the notification store, opens the notifications screen and checks its scroll position,
 * reading, selection and deletion. open() saves 30 messages, of which the first 20 are read, and
 * waits for all rows. It then runs the main looper so scrolling has happened before assertions.
 * Read state is confirmed only with a signed-in session. Without a session the tapped message must
 * stay unread after a bounded wait.
 */
package com.priravik.driver.support

import android.os.Looper
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.R
import com.priravik.driver.push.PushMessage
import com.priravik.driver.ui.activities.NotificationsActivity
import com.priravik.driver.utils.NotificationStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Push messages: listed at the first unread, confirmed read with the server, selected and deleted. */
@RunWith(RobolectricTestRunner::class)
class PushMessagesTest : ServerTest() {
    /**
     * The store is fetched anew on every use rather than kept in a field.
     */
    private val store get() = NotificationStore.getInstance(app)

    private fun open(): Pair<NotificationsActivity, RecyclerView> {
        // Saves m29 down to m0; m0 to m19 are read and m20 to m29 unread. The list shows them so
        // that position 20 is m20, the first unread one.
        for (i in 29 downTo 0) store.save(PushMessage("m$i", "Message $i", "Text $i", "16.12 10:$i", isRead = i < 20))
        val screen = Robolectric.buildActivity(NotificationsActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.messagesList)
        waitFor { list.adapter?.itemCount == 30 }
        // Running pending main-thread work lets the list apply its initial scroll before the
        // caller checks the first visible position.
        shadowOf(Looper.getMainLooper()).idle()
        return screen to list
    }

    private fun row(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun listReadSelectAndDelete() {
        signIn()
        val (screen, list) = open()
        // 20 read messages come first, so the list starts at position 20.
        assertEquals(20, (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())

        row(list, 20).performClick()
        waitFor { store.getAll().first { it.id == "m20" }.isRead }

        val toolbar = screen.findViewById<Toolbar>(R.id.toolbar)
        // A long click enters selection with one item. The select/unselect action then selects all
        // 30, and delete clears both the store and the selection title.
        row(list, 21).performLongClick()
        assertEquals("Selected: 1", toolbar.title)
        toolbar.menu.performIdentifierAction(R.id.action_select_unselect, 0)
        assertEquals("Selected: 30", toolbar.title)
        toolbar.menu.performIdentifierAction(R.id.action_delete, 0)
        assertEquals("The messages are deleted", ShadowToast.getTextOfLatestToast())
        assertEquals("Messages", toolbar.title)
        waitFor { list.adapter?.itemCount == 0 }
        assertEquals(0, store.getAll().size)
    }

    @Test
    fun withoutSessionTheMessageStaysUnread() {
        val (_, list) = open()
        row(list, 20).performClick()
        // Gives the screen 25 re-checks to mark the message before asserting that it stayed
        // unread.
        waitFor { screenIdle() }
        assertFalse(store.getAll().first { it.id == "m20" }.isRead)
    }

    /**
     * JUnit creates a new instance per test, so this counter starts at 0 in each test.
     */
    private var polls = 0
    private fun screenIdle() = ++polls > 25
}
