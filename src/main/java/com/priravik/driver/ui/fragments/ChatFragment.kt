/*
 * Shows one chat channel's messages and sends new ones through the chat repository, in coroutines
 * bound to the view's lifecycle. Loading and sending both go through load, which runs the block,
 * rebuilds the whole list from the shared messages buffer and scrolls to its end. Refreshing
 * replaces the buffer with the server's copy, while sending appends the returned message. The
 * location button sends the last known coordinates as text.
 */
package com.priravik.driver.ui.fragments

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import chat.ChatMessage
import chat.chatComponent
import com.priravik.driver.R
import com.priravik.driver.app.AppState
import com.priravik.driver.presentation.contract.Refreshable
import kotlinx.coroutines.launch

/**
 * One chat channel (arguments channel_id, channel_limit_messages: the last messages shown, -1 all;
 * allowed_send_location_in_channel): its messages from the server, and the driver's message sent.
 */
class ChatFragment : Fragment(R.layout.fragment_chat), Refreshable {
    /**
     * Fails if the channel_id argument is absent.
     */
    private val channelId get() = requireArguments().getString("channel_id")!!
    private val messages = ArrayList<ChatMessage>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val input = view.findViewById<EditText>(R.id.chat_input)
        view.findViewById<View>(R.id.chat_send).setOnClickListener {
            val text = input.text.toString().trim()
            // Blank input puts an error on the field and sends nothing. The field is cleared only
            // after the send succeeds.
            if (text.isEmpty()) input.error = getString(R.string.InputMessageText) else send(text) { input.text = null }
        }
        view.findViewById<View>(R.id.chat_send_location).apply {
            isVisible = requireArguments().getBoolean("allowed_send_location_in_channel")
            // With no last known location the tap does nothing; otherwise it sends text such as
            // "55.75, 37.61".
            setOnClickListener { AppState.lastLocation?.let { send("${it.latitude}, ${it.longitude}") {} } }
        }
        refreshData()
    }

    override fun refreshData() = load {
        messages.clear()
        // -1 is passed when the limit argument is absent.
        messages.addAll(chatComponent(requireContext()).chatRepository.messages(channelId, requireArguments().getInt("channel_limit_messages", -1)))
    }

    private fun send(text: String, sent: () -> Unit) = load {
        messages.add(chatComponent(requireContext()).chatRepository.send(channelId, text))
        sent()
    }

    /**
     * Without a view the block is not run at all.
     */
    private fun load(block: suspend () -> Unit) {
        val view = view ?: return
        val status = view.findViewById<TextView>(R.id.chat_status)
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                block()
                status.text = null
                view.findViewById<ListView>(R.id.chat_messages).apply {
                    // Other people's messages are prefixed with their author, and each entry ends
                    // with the date on its own line.
                    adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, messages.map { "${if (it.mine) "" else "${it.author}: "}${it.text}\n${it.date}" })
                    // Jumps to the newest message, the last one in the buffer.
                    setSelection(messages.size - 1)
                }
            } catch (e: Exception) {
                // On failure the list keeps what it showed before, and a failed send leaves the
                // typed text in the input.
                status.text = e.message ?: getString(R.string.base_unknown_error)
            }
        }
    }
}
