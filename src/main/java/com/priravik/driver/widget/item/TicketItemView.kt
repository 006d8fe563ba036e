/*
 * Binds a Ticket to the item_ticket row. The companion object is itself the ItemFactory: it
 * inflates the layout, wraps it in a TicketItemView and forwards each bind to bind().
 */
package com.priravik.driver.widget.item

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.priravik.driver.R
import com.priravik.driver.domain.model.Ticket
import com.priravik.driver.widget.adapter.ItemFactory

/** A row of the ticket list: the ticket's type and number, its last message, closed or awaiting an answer. */
class TicketItemView(view: View) {
    private val title: TextView = view.findViewById(R.id.ticket_title)
    private val text: TextView = view.findViewById(R.id.ticket_text)
    private val state: TextView = view.findViewById(R.id.ticket_state)

    fun bind(ticket: Ticket) {
        // The title is the ticket_title_fmt string filled with the type text first, then the id.
        title.text = title.context.getString(R.string.ticket_title_fmt, ticket.typeText, ticket.id)
        // The preview is the first message in the list. With no messages, the text is cleared.
        text.text = ticket.messages.firstOrNull()?.text
        // Closed takes precedence over locked when both are true. When neither is true, the state
        // text is cleared, so a recycled row loses its old state.
        state.text = when {
            ticket.isClosed -> state.context.getString(R.string.title_ticket_closed)
            ticket.isLocked -> state.context.getString(R.string.title_ticket_locked)
            else -> null
        }
    }

    companion object : ItemFactory<Ticket, TicketItemView> {
        override fun createView(parent: ViewGroup): View = LayoutInflater.from(parent.context).inflate(R.layout.item_ticket, parent, false)

        override fun createHolder(view: View) = TicketItemView(view)

        override fun bind(holder: TicketItemView, view: View, item: Ticket, position: Int) = holder.bind(item)
    }
}
