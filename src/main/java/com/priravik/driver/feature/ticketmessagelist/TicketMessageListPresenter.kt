/*
 * Drives a ticket chat screen. startUpdates first shows any order picked on the past-orders
 * screen, then every ten seconds loads the ticket by id or, before the ticket exists, shows a
 * blank ticket of the chosen type. sendMessage posts the text with the ticket and type ids and
 * then restarts the polling so the new message appears. The polling job is kept in one field:
 * starting cancels any earlier loop, and stopUpdates ends the current one.
 */
package com.priravik.driver.feature.ticketmessagelist

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.priravik.driver.data.repository.TicketRepository
import com.priravik.driver.domain.model.AttachedOrder
import com.priravik.driver.domain.model.StatusResponse
import com.priravik.driver.domain.model.Ticket
import com.priravik.driver.feature.orders.history.OrdersHistoryPresenter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** A ticket's chat, as its presenter sees it. */
interface TicketMessageListView : LifecycleOwner {
    fun showAttachedOrder(order: AttachedOrder)
    fun clearAttachedOrder()
    fun showProgress()
    fun hideProgress()
    fun close()
    fun getTicketId(): String?
    fun getTicketTypeId(): String?
    fun onTicketCreated(status: StatusResponse)
    fun showTicket(ticket: Ticket)
    fun onError(error: Exception)
}

/**
 * Keeps a ticket's chat up to date while the screen is started (loads it every [UPDATE_MILLIS]),
 * sends the driver's messages (the first one opens the ticket), and shows the order picked to attach
 * in the past orders screen.
 */
class TicketMessageListPresenter(private val view: TicketMessageListView, private val tickets: TicketRepository) {
    private var updates: Job? = null

    fun startUpdates() {
        // The picked order is read and then cleared, so it is attached on this start and not again
        // on the next one.
        OrdersHistoryPresenter.picked?.let {
            OrdersHistoryPresenter.picked = null
            view.showAttachedOrder(it)
        }
        // Cancelling first keeps one loop running when startUpdates is called again, for example
        // after each sent message.
        updates?.cancel()
        updates = view.lifecycleScope.launch {
            while (isActive) {
                try {
                    val id = view.getTicketId()
                    if (id != null) {
                        view.showTicket(tickets.ticket(id))
                    } else {
                        val type = tickets.types().firstOrNull { it.id == view.getTicketTypeId() }
                        view.showTicket(Ticket(typeId = view.getTicketTypeId(), typeText = type?.name, canAttachOrder = true))
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    view.onError(e)
                }
                // The delay also runs after a failed load, so a failing server is retried every 10
                // s rather than in a tight loop.
                delay(UPDATE_MILLIS)
            }
        }
    }

    fun stopUpdates() {
        updates?.cancel()
        updates = null
    }

    fun sendMessage(message: String, attachedOrderId: Long?) {
        view.showProgress()
        view.lifecycleScope.launch {
            try {
                val status = tickets.send(view.getTicketId(), view.getTicketTypeId(), message, attachedOrderId)
                view.hideProgress()
                view.clearAttachedOrder()
                view.onTicketCreated(status)
                startUpdates()
            } catch (e: Exception) {
                view.onError(e)
            }
        }
    }

    fun removeAttachedOrder() = view.clearAttachedOrder()

    fun onBackPressed() = view.close()

    companion object {
        const val UPDATE_MILLIS = 10_000L
    }
}
