/*
 * Drives the passed-orders list. Start or a tap on the empty row loads the list, and the load's
 * result becomes rows or an error. Tapping an order asks the server to take it back and shows the
 * reply as news. Reloads keep the previous rows inside the loading state, so a refresh does not
 * blank the list. The retried flag limits Retry to one extra load until the next Start or
 * empty-row tap.
 */
package com.priravik.shared.feature.active_orders.passed_orders.presentation

import activeorders.ActiveOrder
import androidx.fragment.app.Fragment
import com.google.gson.JsonObject
import com.priravik.shared.feature.active_orders.ActiveOrdersApi
import com.priravik.shared.feature.active_orders.R
import com.priravik.tea.FieldState
import com.priravik.tea.Next
import com.priravik.tea.Store
import com.priravik.tea.TeaStore
import model.PassedOrdersItem

/** The orders list, and whether a failed load was already tried again. */
data class PassedOrdersState(private val orders: FieldState<List<PassedOrdersItem>>, val retried: Boolean = false) {
    /**
     * The field is private, so readers go through this accessor; copy(orders = …) still works
     * because copy takes every constructor parameter.
     */
    fun orders() = orders
}

sealed class PassedOrdersAction {
    sealed class Ui : PassedOrdersAction() {
        object Start : Ui()
        object Stop : Ui()
        object Retry : Ui()
        object EmptyClick : Ui()
        data class OrderClick(val order: ActiveOrder) : Ui()
    }

    class Loaded(val orders: List<ActiveOrder>) : PassedOrdersAction()
    class Failed(val error: Throwable) : PassedOrdersAction()
    class TakenBack(val message: String) : PassedOrdersAction()
    class TakeBackFailed(val error: Throwable) : PassedOrdersAction()
}

sealed class PassedOrdersNews {
    data class Message(val text: String) : PassedOrdersNews()
    data class Error(val text: String) : PassedOrdersNews()
}

/**
 * Work the update asks for: one list load, or taking back the order with the given id.
 */
private sealed class Effect {
    object Load : Effect()
    class TakeBack(val id: Long) : Effect()
}

/**
 * The orders the driver passed on to other drivers ("PassedOrders"), loaded on each start and on
 * a tap on the empty row; a failed load is tried again once. A tapped order is taken back
 * ("TakeBackPassedOrder"), and the server's answer is the message shown.
 */
fun createPassedOrdersStore(fragment: Fragment): Store<PassedOrdersAction, PassedOrdersState, PassedOrdersNews> {
    val context = fragment.requireContext().applicationContext
    val api = ActiveOrdersApi(context)
    // Moves to loading while keeping the rows already shown, records whether this load is the
    // retry, and queues one Load effect. Start and the empty-row tap pass false, which resets the
    // retry allowance.
    fun load(state: PassedOrdersState, retried: Boolean) =
        Next<PassedOrdersState, Effect, PassedOrdersNews>(PassedOrdersState(FieldState.loading(state.orders().value), retried), listOf(Effect.Load))
    return TeaStore<PassedOrdersAction, PassedOrdersState, Effect, PassedOrdersNews>(
        PassedOrdersState(FieldState.initial()),
        update = { state, action ->
            when (action) {
                PassedOrdersAction.Ui.Start -> load(state, false)
                PassedOrdersAction.Ui.Stop -> Next(state)
                // The first Retry loads again with retried = true. A second one stops trying and
                // shows the rows held so far as data, or an empty list if none were loaded.
                PassedOrdersAction.Ui.Retry -> if (state.retried) Next(PassedOrdersState(FieldState.data(state.orders().value.orEmpty()), true)) else load(state, true)
                PassedOrdersAction.Ui.EmptyClick -> load(state, false)
                is PassedOrdersAction.Ui.OrderClick -> Next(state, listOf(Effect.TakeBack(action.order.id)))
                is PassedOrdersAction.Loaded -> Next(PassedOrdersState(FieldState.data(
                    if (action.orders.isEmpty()) listOf(PassedOrdersItem.EmptyItem)
                    else listOf(PassedOrdersItem.TitleItem(context.getString(R.string.passed_orders_count, action.orders.size))) + action.orders.map { PassedOrdersItem.OrderItem(it) }
                ), state.retried))
                is PassedOrdersAction.Failed -> Next(state.copy(orders = FieldState.error(action.error, state.orders().value)))
                is PassedOrdersAction.TakenBack -> Next(state, news = listOf(PassedOrdersNews.Message(action.message)))
                is PassedOrdersAction.TakeBackFailed -> Next(state, news = listOf(PassedOrdersNews.Error(action.error.message ?: context.getString(R.string.error_unknown))))
            }
        },
        effectHandler = { effect ->
            when (effect) {
                Effect.Load -> try {
                    // Parses the answer as an array of orders. Loaded turns an empty array into
                    // the single empty row, and 2 orders into a count title plus 2 order rows.
                    PassedOrdersAction.Loaded(api.call("PassedOrders", JsonObject(), Array<ActiveOrder>::class.java).toList())
                } catch (e: Exception) {
                    PassedOrdersAction.Failed(e)
                }
                is Effect.TakeBack -> try {
                    // Sends {"id": id} and reads the reply's "message" string. A reply without it
                    // fails on the read and, like any exception, becomes TakeBackFailed. The list
                    // is not reloaded after a take-back.
                    PassedOrdersAction.TakenBack(api.call("TakeBackPassedOrder", JsonObject().apply { addProperty("id", effect.id) }, JsonObject::class.java).get("message").asString)
                } catch (e: Exception) {
                    PassedOrdersAction.TakeBackFailed(e)
                }
            }
        },
    )
}
