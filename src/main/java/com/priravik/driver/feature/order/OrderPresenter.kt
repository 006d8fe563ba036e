package com.priravik.driver.feature.order

import api.ApiException
import com.priravik.driver.domain.model.Car
import com.priravik.driver.responses.OrderDetailsResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The order card's logic: loads the order, requests it (confirming its options and choosing a
 * car first when the order or the server asks), cancels the request, and runs the actions of
 * closed and advance orders. Answers go to the screen through the navigator.
 */
class OrderPresenter(private val navigator: OrderNavigator, private val api: OrderApi) {
    private val scope = MainScope()
    private val screen get() = navigator.screen
    private var analytics: OrderAnalytics? = null
    private var order: OrderDetailsResponse? = null
    private var carId: String? = null
    private var bidPrice: Double? = null

    fun attach(analytics: OrderAnalytics) {
        this.analytics = analytics
        run {
            val loaded = api.order(screen.id)
            order = loaded
            screen.onOrderLoaded(loaded)
        }
    }

    /**
     * An order with options is confirmed first ([OrderScreen.showOrderOptions], which calls back
     * with [force]); a server that asks for a car gets one chosen ([OrderScreen.showCarSelection]).
     */
    fun requestOrder(price: Double? = null, force: Boolean = false, showAdditionalDialog: Boolean = false) {
        val order = order ?: return
        bidPrice = price
        if (!force && !order.options.isNullOrEmpty()) {
            screen.showOrderOptions(order, price)
            return
        }
        analytics?.showAdditionalDialog(showAdditionalDialog)
        run {
            val answer = api.request(screen.id, price, force, carId)
            if (!answer.cars.isNullOrEmpty()) screen.showCarSelection(answer.cars) else screen.onOrderRequested(answer.message.orEmpty())
        }
    }

    fun selectCar(car: Car, showAdditionalDialog: Boolean = false) {
        carId = car.id
        requestOrder(price = bidPrice, force = true, showAdditionalDialog = showAdditionalDialog)
    }

    fun cancelRequest() = action("request/cancel")

    fun cancelOrder(confirmed: Boolean) = if (confirmed) action("decline") else (screen as OrderActionsView).confirmDeclineOrder()

    fun fiscalize(confirmed: Boolean) = if (confirmed) action("fiscalize") else (screen as OrderActionsView).confirmFiscalize()

    fun startAdvanceOrder(confirmed: Boolean = false) = if (confirmed) action("start") else (screen as OrderActionsView).confirmStartAdvanceOrder()

    private fun action(name: String) = run { screen.showResult(api.action(screen.id, name), true) }

    /** A refusal shows the server's text; no answer at all goes to [OrderScreen.onFailure]. */
    private fun run(block: suspend () -> Unit) {
        scope.launch {
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: ApiException) {
                screen.showError(e.message ?: "", false)
            } catch (e: Exception) {
                screen.onFailure(e)
            }
        }
    }
}

/** The info tab's logic: loads the order of the tab's arguments and shows it. */
class InfoPresenter(private val view: OrderInfoView, private val api: OrderApi) {
    private val scope = MainScope()

    fun start() {
        scope.launch {
            try {
                view.showOrderInfo(api.order(view.getOrderId()))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                view.showLoadError(e.message)
            }
        }
    }
}

/** The map tab's logic: loads the order of the tab's arguments and draws its addresses and route. */
class MapPresenter(private val view: OrderMapView, private val api: OrderApi) {
    private val scope = MainScope()

    fun start() {
        scope.launch {
            try {
                view.showOrderInfo(api.order(view.getOrderId()))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                view.onError(e)
            }
        }
    }
}

/** The map tab as its presenter sees it. */
interface OrderMapView {
    fun getOrderId(): Long
    fun showOrderInfo(orderInfo: OrderDetailsResponse)
    fun onError(e: Exception)
}

/** The order the info tab shows, kept for the tabs of the card. */
class OrderViewModel {
    var orderInfo: OrderDetailsResponse? = null
        private set
    var restored = false
        private set
    var updates = 0
        private set

    fun setOrderInfo(orderInfo: OrderDetailsResponse) {
        this.orderInfo = orderInfo
    }

    fun update() {
        updates++
    }

    fun updateMap() {
        updates++
    }

    fun restore(restored: Boolean) {
        this.restored = restored
    }
}
