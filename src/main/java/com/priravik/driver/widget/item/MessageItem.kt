/*
 * Lays out one ticket message row. The bubble is pushed to the end or start of its row depending
 * on whether the message is the driver's own. An order view appears only when the message carries
 * an order. FACTORY inflates item_ticket_message, wraps it in a MessageItem and forwards each bind
 * to bind().
 */
package com.priravik.driver.widget.item

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.priravik.driver.R
import com.priravik.driver.domain.model.TicketMessage
import com.priravik.driver.feature.ticketmessagelist.AttachedOrderView
import com.priravik.driver.widget.adapter.ItemFactory

/** A message of a ticket: the driver's on the right, the operator's on the left, with the order attached to it. */
class MessageItem(view: View) {
    private val bubble: LinearLayout = view.findViewById(R.id.message_bubble)
    private val text: TextView = view.findViewById(R.id.message_text)
    private val date: TextView = view.findViewById(R.id.message_date)
    private val order: AttachedOrderView = view.findViewById(R.id.message_order)

    /**
     * The gravity change casts the bubble's layout params, so the bubble's parent must be a
     * LinearLayout. END and START follow the layout direction.
     */
    fun bind(message: TicketMessage) {
        (bubble.layoutParams as LinearLayout.LayoutParams).gravity = if (message.isMine) Gravity.END else Gravity.START
        text.text = message.text
        date.text = message.date
        // Visibility is set on every bind, so a recycled row that showed an order hides it for a
        // message without one. setOrder is called only when an order exists.
        order.isVisible = message.order != null
        message.order?.let { order.setOrder(it) }
    }

    companion object {
        @JvmField
        val FACTORY = object : ItemFactory<TicketMessage, MessageItem> {
            override fun createView(parent: ViewGroup): View = LayoutInflater.from(parent.context).inflate(R.layout.item_ticket_message, parent, false)

            override fun createHolder(view: View) = MessageItem(view)

            override fun bind(holder: MessageItem, view: View, item: TicketMessage, position: Int) = holder.bind(item)
        }
    }
}
