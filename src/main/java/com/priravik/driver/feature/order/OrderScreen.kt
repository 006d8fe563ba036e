package com.priravik.driver.feature.order

import com.priravik.driver.domain.model.Car
import com.priravik.driver.responses.OrderDetailsResponse

/** The order card as its presenter sees it. */
interface OrderScreen {
    val id: Long
    val zoneId: String?
    val source: String

    fun onOrderLoaded(orderInfo: OrderDetailsResponse)
    fun onOrderRequested(msg: String)
    fun showResult(result: String, finishActivity: Boolean)
    fun showError(msg: String, finishActivity: Boolean)
    fun showCarSelection(cars: List<Car>)
    fun showOrderOptions(orderInfo: OrderDetailsResponse, autoSelectedPrice: Double?)
    fun setActionsEnabled(enabled: Boolean)

    /** A call that failed without an answer: its text is shown and the screen stays. */
    fun onFailure(e: Exception) = showError(e.message ?: "", false)
}

/** The actions sheet of a closed or advance order, by action id (see [OrderActionsFactory]). */
interface OrderActionsView {
    fun showTicketList()
    fun confirmDeclineOrder()
    fun confirmFiscalize()
    fun confirmStartAdvanceOrder()
    fun openCancelOrder()
    fun openRateClient()
    fun openMoneyTransfer()
    fun onActionClicked(id: String)

    fun performAction(id: String) = when (id) {
        OrderActionsFactory.RATE_CLIENT -> openRateClient()
        OrderActionsFactory.MONEY_TRANSFER -> openMoneyTransfer()
        OrderActionsFactory.TICKETS -> showTicketList()
        OrderActionsFactory.DECLINE -> confirmDeclineOrder()
        OrderActionsFactory.FISCALIZE -> confirmFiscalize()
        OrderActionsFactory.CANCEL -> openCancelOrder()
        OrderActionsFactory.START -> confirmStartAdvanceOrder()
        else -> Unit
    }
}
