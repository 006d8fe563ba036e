/*
 * Shows an order's support ticket titles in a dialog. The dialog opens with a loading message,
 * fetches the order's tickets on an IO thread, and then replaces the message with the titles one
 * per line, with the "none" text for an empty list, or with the failure's message. The order id
 * reaches the dialog only through the arguments that show puts in.
 */
package com.priravik.driver.feature.ticketlist

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonParser
import com.priravik.driver.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.networkComponent

/** The support tickets about one order (`GET api/v1/order/{id}/tickets`: [{Title}]), in a dialog. */
class TicketListFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireContext()).setTitle(R.string.order_action_tickets)
            .setMessage(R.string.order_tickets_loading).setPositiveButton(android.R.string.ok, null).create()
        val orderId = requireArguments().getLong("order_id")
        val client = networkComponent(requireContext()).apiClient
        lifecycleScope.launch {
            // A failure in the request, in the JSON parsing or in reading a Title is caught here,
            // so the dialog falls back to the exception's message.
            val titles = runCatching {
                withContext(Dispatchers.IO) { JsonParser.parseString(client.send("GET", "api/v1/order/$orderId/tickets")).asJsonArray }
                    .map { it.asJsonObject.get("Title").asString }
            }
            dialog.setMessage(titles.fold({ if (it.isEmpty()) getString(R.string.order_tickets_none) else it.joinToString("\n") }, { it.message }))
        }
        return dialog
    }

    companion object {
        fun show(manager: FragmentManager, orderId: Long) =
            TicketListFragment().apply { arguments = Bundle().apply { putLong("order_id", orderId) } }.show(manager, "tickets")
    }
}
