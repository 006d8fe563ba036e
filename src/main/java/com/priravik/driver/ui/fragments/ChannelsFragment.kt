/*
 * Loads the chat channels in a coroutine tied to the view's lifecycle and fills a simple list with
 * each name, plus its unread count when there is one. The first load runs when the view is made,
 * and refreshData repeats it. A failure goes to the status line.
 */
package com.priravik.driver.ui.fragments

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import chat.chatComponent
import com.priravik.driver.R
import com.priravik.driver.presentation.contract.ChannelHost
import com.priravik.driver.presentation.contract.Refreshable
import kotlinx.coroutines.launch

/** The driver's chat channels from the server; a tap opens the channel in the parent [ChannelHost]. */
class ChannelsFragment : Fragment(R.layout.fragment_channels), Refreshable {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = reload()

    override fun refreshData() = reload()

    fun reload() {
        // Before the view exists, or after it is gone, nothing loads.
        val view = view ?: return
        val list = view.findViewById<ListView>(R.id.channels)
        val status = view.findViewById<TextView>(R.id.channels_status)
        // The coroutine is cancelled along with the view, so a late result never touches a
        // destroyed view.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val channels = chatComponent(requireContext()).chatRepository.channels()
                status.text = if (channels.isEmpty()) getString(R.string.no_chats) else null
                // Zero unread shows the bare name; 3 unread on "Dispatch" shows "Dispatch (3)".
                list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1,
                    channels.map { if (it.unread > 0) "${it.name} (${it.unread})" else it.name })
                // The click reads the same channels list the adapter was built from, so positions
                // match. Without a ChannelHost parent the tap does nothing.
                list.setOnItemClickListener { _, _, position, _ -> (parentFragment as? ChannelHost)?.onChannelSelected(channels[position].id) }
            } catch (e: Exception) {
                // On failure the earlier list and its adapter stay as they were.
                status.text = e.message ?: getString(R.string.base_unknown_error)
            }
        }
    }
}
