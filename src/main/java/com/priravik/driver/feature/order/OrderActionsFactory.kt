/*
 * Turns the server's action ids into rows of the actions sheet; each row is titled from its string
 * and calls back the view with its id when tapped.
 */
package com.priravik.driver.feature.order

import android.content.Context
import com.priravik.R
import com.priravik.driver.common.adapters.ActionsAdapter
import com.priravik.driver.responses.OrderDetailsResponse

/** The rows of the actions sheet: the actions the server allows on the order ("Actions"), in that order. */
object OrderActionsFactory {
    const val RATE_CLIENT = "rate_client"
    const val MONEY_TRANSFER = "money_transfer"
    const val TICKETS = "tickets"
    const val DECLINE = "decline"
    const val FISCALIZE = "fiscalize"
    const val CANCEL = "cancel"
    const val START = "start"

    private val titles = mapOf(
        RATE_CLIENT to R.string.order_action_rate_client, MONEY_TRANSFER to R.string.order_action_money_transfer,
        TICKETS to R.string.order_action_tickets, DECLINE to R.string.order_action_decline,
        FISCALIZE to R.string.order_action_fiscalize, CANCEL to R.string.order_action_cancel, START to R.string.start_advance_order,
    )

    fun create(view: OrderActionsView, orderInfo: OrderDetailsResponse, presenter: OrderPresenter): List<ActionsAdapter.Action> {
        // The view must also be a Context to read the titles; otherwise this cast throws.
        val context = view as Context
        // Ids without a title are dropped, and null actions give an empty list; e.g. ["start",
        // "chat", "cancel"] gives the start and cancel rows, in that order.
        return orderInfo.actions.orEmpty().filter { it in titles }.map { id ->
            ActionsAdapter.Action(id, context.getString(titles.getValue(id))) { view.onActionClicked(id) }
        }
    }
}
