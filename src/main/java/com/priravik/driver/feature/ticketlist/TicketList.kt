/*
 * Holds the ticket list screen's contract and its loader, a dialog that picks a new ticket's type,
 * and the entry point that opens that dialog. The loader hands the screen either the repository's
 * tickets or the exception. The dialog fetches the types after it is created and fills its list
 * with them. A tap starts the chat with no ticket id and the picked type's id.
 */
package com.priravik.driver.feature.ticketlist

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.priravik.driver.R
import com.priravik.driver.data.repository.TicketRepository
import com.priravik.driver.domain.model.Ticket
import com.priravik.driver.feature.ticketmessagelist.TicketMessageListActivity
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/** The ticket list screen, as its [TicketListViewModel] sees it. */
interface TicketListView : LifecycleOwner {
    val rootLayout: CoordinatorLayout

    fun showTickets(tickets: MutableList<Ticket>)

    fun onError(e: Exception)
}

/** Loads the driver's tickets into the list. */
class TicketListViewModel(private val view: TicketListView, private val tickets: TicketRepository) {
    fun refresh() {
        // The load runs in the view's lifecycle scope, so it is cancelled when the screen is
        // destroyed, and both callbacks run on the main thread.
        view.lifecycleScope.launch {
            try {
                view.showTickets(tickets.tickets().toMutableList())
            } catch (e: Exception) {
                view.onError(e)
            }
        }
    }
}

/** The new ticket's type: picked from the server's list, it opens the new ticket's chat. */
class TicketTypeDialog : DialogFragment() {
    private val tickets: TicketRepository by inject()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog is built with an empty item list so that it has a ListView whose adapter can
        // be set once the types arrive; until then the list is blank.
        val dialog = AlertDialog.Builder(requireContext()).setTitle(R.string.ticket_type).setItems(arrayOf<CharSequence>(), null).create()
        lifecycleScope.launch {
            try {
                val types = tickets.types()
                dialog.listView.adapter = android.widget.ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, types.map { it.name })
                dialog.listView.setOnItemClickListener { _, _, position, _ ->
                    TicketMessageListActivity.start(requireContext(), null, types[position].id, true)
                    dismiss()
                }
            } catch (e: Exception) {
                // On failure the list shows a single row with the error message, which is empty
                // when the exception has none, and the rows get no click listener.
                dialog.listView.adapter = android.widget.ArrayAdapter(dialog.context, android.R.layout.simple_list_item_1, listOf(e.message.orEmpty()))
            }
        }
        return dialog
    }
}

object TicketListNavigator {
    /** Asks for the type of a new ticket. */
    fun show(fragmentManager: FragmentManager) = TicketTypeDialog().show(fragmentManager, "ticket_type")
}
