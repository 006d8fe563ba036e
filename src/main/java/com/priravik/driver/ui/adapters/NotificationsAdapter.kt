/*
 * Keeps the shown messages and a list of selected message ids, and reports changes to the host.
 * Each toggle redraws that row and asks the host to update its toolbar. Marking a message read is
 * left to the host, which receives the row's position. Selection is kept by id, so it survives
 * setItems for messages that are still present.
 */
package com.priravik.driver.ui.adapters

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.R
import com.priravik.driver.push.PushMessage
import com.priravik.driver.ui.interfaces.ToolbarCallbacks

/**
 * The push messages, unread ones in bold. A long press selects a message; while some are
 * selected a tap toggles one, otherwise a tap on an unread message marks it read.
 */
class NotificationsAdapter(private val host: ToolbarCallbacks) : RecyclerView.Adapter<NotificationsAdapter.Holder>() {
    private var items: List<PushMessage> = emptyList()
    private val selectedIds = ArrayList<String>()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.push_title)
        val text: TextView = view.findViewById(R.id.push_text)
        val date: TextView = view.findViewById(R.id.push_date)
    }

    fun setItems(messages: List<PushMessage>) {
        items = messages
        // Ids of messages missing from the new list are dropped from the selection, so
        // isAllSelected compares only against the messages shown.
        selectedIds.retainAll(messages.map { it.id }.toSet())
        notifyDataSetChanged()
    }

    /** The selected messages' ids: the list itself, which the screen may clear. */
    fun getSelectedIds(): MutableList<String> = selectedIds

    fun clearSelection() {
        selectedIds.clear()
        notifyDataSetChanged()
    }

    fun selectAll() {
        selectedIds.clear()
        items.mapTo(selectedIds) { it.id }
        notifyDataSetChanged()
    }

    /**
     * An empty list is never all selected, even though both sizes are then zero.
     */
    fun isAllSelected(): Boolean = items.isNotEmpty() && selectedIds.size == items.size

    /** The first unread message's position, or 0 when all are read. */
    fun getFirstUnreadPosition(): Int = items.indexOfFirst { !it.isRead }.coerceAtLeast(0)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_push_message, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val message = items[position]
        holder.title.text = message.title
        holder.title.setTypeface(null, if (message.isRead) Typeface.NORMAL else Typeface.BOLD)
        holder.text.text = message.text
        holder.date.text = message.date
        holder.itemView.isActivated = message.id in selectedIds
        holder.itemView.setOnLongClickListener {
            toggle(message)
            true
        }
        holder.itemView.setOnClickListener {
            // While any message is selected, a tap grows or shrinks the selection instead of
            // marking read. With nothing selected, a tap on a read message does nothing.
            if (selectedIds.isNotEmpty()) toggle(message) else if (!message.isRead) host.markAsRead(message, holder.bindingAdapterPosition)
        }
    }

    private fun toggle(message: PushMessage) {
        // remove returns false when the id was absent, and the id is then added, so one call flips
        // membership.
        if (!selectedIds.remove(message.id)) selectedIds.add(message.id)
        // The row is found by looking the message up in the current list at toggle time, not by
        // its bound position.
        notifyItemChanged(items.indexOf(message))
        host.updateToolbarState()
    }
}
