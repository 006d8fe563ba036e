/*
 * Builds the assigned-orders screen's store. One server load runs as soon as the store starts, and
 * its result becomes the list rows and the passing button's visibility. The two clicks only emit
 * news for the screen to act on. The effect type is Unit because the only work is that single
 * load, so the effect handler ignores its argument.
 */
package com.priravik.shared.feature.active_orders.assigned_orders.presentation

import activeorders.ActiveOrder
import androidx.fragment.app.Fragment
import com.google.gson.JsonObject
import com.priravik.shared.feature.active_orders.ActiveOrdersApi
import com.priravik.shared.feature.active_orders.AssignedOrders
import com.priravik.shared.feature.active_orders.R
import com.priravik.tea.Next
import com.priravik.tea.Store
import com.priravik.tea.TeaStore
import listitems.AssignedOrderItem

/**
 * Rows in display order: a title row first, then one row per order.
 */
class AssignedOrdersList(val items: List<AssignedOrderItem>)

data class AssignedOrdersState(val isPassingButtonVisible: Boolean, val list: AssignedOrdersList)

sealed class AssignedOrdersAction {
    sealed class Ui : AssignedOrdersAction() {
        object PassingOrdersClick : Ui()
        data class OrderClick(val order: ActiveOrder) : Ui()
    }

    class Loaded(val orders: AssignedOrders) : AssignedOrdersAction()
    class Failed(val error: Throwable) : AssignedOrdersAction()
}

sealed class AssignedOrdersNews {
    object OpenChats : AssignedOrdersNews()
    object OpenMenu : AssignedOrdersNews()
    data class OpenOrderDetails(val id: Long) : AssignedOrdersNews()
    object OpenSupportChat : AssignedOrdersNews()
    data class OpenUrl(val url: String) : AssignedOrdersNews()
}

/**
 * The driver's assigned orders ("AssignedOrders"): a title with their count, then the orders; an
 * order opens its card, and the passing-orders button (shown while the driver may take passing
 * orders) opens the orders menu, the orders passed on. A failed load says so in the title.
 */
fun assignedOrdersStore(fragment: Fragment): Store<AssignedOrdersAction, AssignedOrdersState, AssignedOrdersNews> {
    // Strings and the API use the application context, which outlives the fragment the store was
    // made from.
    val context = fragment.requireContext().applicationContext
    val api = ActiveOrdersApi(context)
    return TeaStore<AssignedOrdersAction, AssignedOrdersState, Unit, AssignedOrdersNews>(
        AssignedOrdersState(false, AssignedOrdersList(emptyList())),
        update = { state, action ->
            when (action) {
                // Clicks leave the state as it is and only emit news. Loaded sets the button from
                // PassingOrders and lists a count title plus one row per order, so 3 orders give 4
                // rows. Failed keeps the button as it was and replaces the rows with a single
                // title holding the error's message, or error_unknown.
                AssignedOrdersAction.Ui.PassingOrdersClick -> Next(state, news = listOf(AssignedOrdersNews.OpenMenu))
                is AssignedOrdersAction.Ui.OrderClick -> Next(state, news = listOf(AssignedOrdersNews.OpenOrderDetails(action.order.id)))
                is AssignedOrdersAction.Loaded -> Next(AssignedOrdersState(action.orders.PassingOrders, AssignedOrdersList(
                    listOf(AssignedOrderItem.Title(context.getString(R.string.assigned_orders_count, action.orders.Orders.size))) +
                        action.orders.Orders.map { AssignedOrderItem.Order(it) })))
                is AssignedOrdersAction.Failed -> Next(state.copy(list = AssignedOrdersList(listOf(AssignedOrderItem.Title(
                    action.error.message ?: context.getString(R.string.error_unknown))))))
            }
        },
        effectHandler = {
            try {
                // Posts the "AssignedOrders" call with an empty JSON body and parses the answer
                // into AssignedOrders; any exception becomes Failed instead of leaving the
                // handler.
                AssignedOrdersAction.Loaded(api.call("AssignedOrders", JsonObject(), AssignedOrders::class.java))
            } catch (e: Exception) {
                AssignedOrdersAction.Failed(e)
            }
        },
        initialEffects = listOf(Unit),
    )
}
