/*
 * Exercises the support tickets screens against the stub server. The list test opens the type
 * dialog, picks the second of three types and follows the new-ticket chat until the server gives
 * it number 103. The attach test picks a past order in the history screen. It brings the chat back
 * through two lifecycle cycles and checks that the sent message carries the order. The last test
 * checks that a closed ticket hides the send bar. send() fills the message field and presses the
 * send button.
 */
package com.priravik.driver.support

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.R
import com.priravik.driver.feature.ticketlist.TicketListActivity
import com.priravik.driver.feature.orders.history.OrdersHistoryActivity
import com.priravik.driver.feature.ticketmessagelist.TicketMessageListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Tickets: the list, a new ticket by type, a ticket's chat with sending and an attached past order. */
@RunWith(RobolectricTestRunner::class)
class TicketsTest : ServerTest() {
    private fun send(chat: TicketMessageListActivity, text: String) {
        chat.findViewById<EditText>(R.id.etMessage).setText(text)
        chat.findViewById<View>(R.id.ibSendMessage).performClick()
    }

    @Test
    fun listAndNewTicketByType() {
        signIn()
        val list = Robolectric.buildActivity(TicketListActivity::class.java).setup().get()
        val tickets = list.findViewById<RecyclerView>(R.id.ticketsList)
        waitFor { tickets.adapter?.itemCount == 2 }
        list.findViewById<View>(R.id.addNewTicket).performClick()
        // The type dialog appears once its three types have loaded.
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView?.adapter?.count == 3 }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it, 1, 1) }
        // A new ticket is started by type alone: the type id "2" is passed and no ticket id.
        val intent = nextStarted()!!
        assertEquals("2", intent.getStringExtra(TicketMessageListActivity.ARG_TICKET_TYPE_ID))
        assertNull(intent.getStringExtra(TicketMessageListActivity.ARG_TICKET_ID))

        val chat = Robolectric.buildActivity(TicketMessageListActivity::class.java, intent).setup().get()
        // The toolbar title comes from the chosen type.
        waitFor { chat.findViewById<androidx.appcompat.widget.Toolbar>(R.id.customToolbar).title == "An order" }
        send(chat, "The client left without paying")
        // Sending the first message creates the ticket: the status line changes and the toolbar
        // subtitle shows its number.
        waitFor { chat.findViewById<TextView>(R.id.tvTitleTicketInfo).text == "The request is sent" }
        waitFor { chat.findViewById<androidx.appcompat.widget.Toolbar>(R.id.customToolbar).subtitle == "№ 103" }
    }

    @Test
    fun ticketChatSendsWithAPastOrderAttached() {
        signIn()
        // Opens existing ticket "101", which comes with two messages.
        val intent = android.content.Intent(app, TicketMessageListActivity::class.java).putExtra(TicketMessageListActivity.ARG_TICKET_ID, "101")
        val controller = Robolectric.buildActivity(TicketMessageListActivity::class.java, intent).setup()
        val chat = controller.get()
        val messages = chat.findViewById<RecyclerView>(R.id.rvMessages)
        waitFor { messages.adapter?.itemCount == 2 }

        chat.findViewById<View>(R.id.ivAttachOrder).performClick()
        // The attach button starts the history screen. The started intent is popped and built, and
        // tapping its first order must finish it.
        val history = Robolectric.buildActivity(OrdersHistoryActivity::class.java, nextStarted()).setup().get()
        val orders = history.findViewById<RecyclerView>(R.id.rvOrders)
        waitFor { (orders.adapter?.itemCount ?: 0) > 0 && orders.findViewHolderForAdapterPosition(0) != null }
        orders.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor { history.isFinishing }
        // One trip away and back, as when returning from the history screen, makes the chat show
        // the picked order.
        controller.pause().stop().restart().start().resume()
        controller.pause().stop().restart().start().resume() // away and back at once: the reload under way is cancelled, which is no error
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.vOrder).visibility)

        // Two spaces count as empty: a toast is shown and nothing is sent, so the list stays at
        // two messages.
        send(chat, "  ")
        assertEquals("Type the message", ShadowToast.getTextOfLatestToast())
        send(chat, "Here it is")
        waitFor { messages.adapter?.itemCount == 3 }
        // After a successful send, the order card is hidden, so the attachment is used once.
        assertEquals(View.GONE, chat.findViewById<View>(R.id.vOrder).visibility)
        // The sent message is the adapter's first item and must carry the attached order.
        val sent = (messages.adapter as com.priravik.driver.widget.adapter.ItemAdapter<*, *>).items!!.first() as com.priravik.driver.domain.model.TicketMessage
        assertTrue(sent.order != null)
        // Neither the double resume nor sending may raise an error dialog.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun closedTicketTakesNoMessages() {
        signIn()
        // Ticket "100" is closed on the stub server.
        val intent = android.content.Intent(app, TicketMessageListActivity::class.java).putExtra(TicketMessageListActivity.ARG_TICKET_ID, "100")
        val chat = Robolectric.buildActivity(TicketMessageListActivity::class.java, intent).setup().get()
        waitFor { chat.findViewById<TextView>(R.id.tvTitleTicketInfo).text == "The request is closed" }
        assertEquals(View.GONE, chat.findViewById<View>(R.id.lSendMessage).visibility)
    }
}
