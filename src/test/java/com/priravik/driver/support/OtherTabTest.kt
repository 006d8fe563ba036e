/*
 * Covers the Other tab of the main screen and the standalone chat screen against the stub server.
 * The first test waits for the main screen to settle and switches to the third tab. It opens the
 * first channel, rejects a blank message, sends a real one and goes Back. Unread counts shown in
 * parentheses must drop for the channel just read. The second test starts ChatActivity through its
 * start helper and feeds the captured intent to a built activity.
 */
package com.priravik.driver.support

import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.tabs.TabLayout
import com.priravik.driver.R
import com.priravik.driver.feature.main.CurrentOrderFragment
import com.priravik.driver.ui.activities.ChatActivity
import com.priravik.driver.ui.activities.MainActivity
import com.priravik.driver.ui.fragments.ChatFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The Other tab: the chat channels, one chat with sending, Back to the list; ChatActivity for one channel. */
@RunWith(RobolectricTestRunner::class)
class OtherTabTest : ServerTest() {
    /**
     * Reads rows through the adapter's items and their toString, so it does not depend on which
     * rows are laid out.
     */
    private fun texts(list: ListView) = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }

    @Test
    fun channelsChatAndBack() {
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { main.supportFragmentManager.findFragmentById(R.id.tab_content) is CurrentOrderFragment } // the update brings order 104 up
        // Tab index 2 is the Other tab; it is selected only after the tab content has become
        // CurrentOrderFragment.
        main.findViewById<TabLayout>(R.id.tabs).getTabAt(2)!!.select()
        lateinit var channels: ListView
        waitFor { main.findViewById<ListView>(R.id.channels)?.also { channels = it }?.adapter?.count == 2 }
        // Each channel row shows its unread count in parentheses.
        assertEquals(listOf("Operator (2)", "Client of order 57 (1)"), texts(channels))

        channels.performItemClick(null, 0, 0)
        lateinit var messages: ListView
        waitFor { main.findViewById<ListView>(R.id.chat_messages)?.also { messages = it }?.adapter?.count == 2 }
        assertEquals("Operator", main.supportActionBar!!.title)
        // Two spaces count as empty: the input gets an error and nothing is sent, so the message
        // count stays at 2.
        main.findViewById<EditText>(R.id.chat_input).setText("  ")
        main.findViewById<android.view.View>(R.id.chat_send).performClick()
        assertEquals("Type the message", main.findViewById<EditText>(R.id.chat_input).error)
        main.findViewById<EditText>(R.id.chat_input).setText("On my way")
        main.findViewById<android.view.View>(R.id.chat_send).performClick()
        waitFor { messages.adapter.count == 3 }
        // The new row is only checked for its prefix, since more text may follow the message.
        assertTrue(texts(messages).last().startsWith("On my way"))

        main.onBackPressedDispatcher.onBackPressed()
        waitFor { main.findViewById<ListView>(R.id.channels)?.adapter?.count == 2 }
        assertEquals("Other", main.supportActionBar!!.title)
        // After the chat was read, the Operator row loses its count, while the other channel keeps
        // "(1)".
        assertEquals(listOf("Operator", "Client of order 57 (1)"), texts(main.findViewById(R.id.channels)))
    }

    @Test
    fun chatActivityShowsOneChannel() {
        signIn()
        val context = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // start() only launches an intent, so the started intent is popped and built into the real
        // screen with the given channel id and title.
        ChatActivity.start(context, "-57", "Client of order 57")
        val chat = Robolectric.buildActivity(ChatActivity::class.java, nextStarted()).setup().get()
        assertEquals("Client of order 57", chat.findViewById<Toolbar>(R.id.toolbar).title)
        // Waits for the fragment under the "chat_fragment" tag and for its one message.
        waitFor { chat.supportFragmentManager.findFragmentByTag("chat_fragment") is ChatFragment && chat.findViewById<ListView>(R.id.chat_messages)?.adapter?.count == 1 }
    }
}
