package com.priravik.driver.feature.orders.history

import android.content.Context
import com.priravik.driver.domain.model.AttachedOrder
import com.priravik.driver.domain.model.OrderInfoListResponse
import com.priravik.driver.network.RequestRunner
import org.koin.dsl.module

/** The past orders screen, as its presenter sees it. */
interface OrdersHistoryView {
    fun showOrders(list: List<OrderInfoListResponse>)
    fun showError(exc: Exception)
    fun closeScreen()
}

/**
 * Loads the driver's past orders ("GetOrdersHistory") into the view; the order the driver picks
 * becomes the one to attach ([picked], taken by the ticket chat) and the screen closes.
 */
class OrdersHistoryPresenter(private val view: OrdersHistoryView, private val context: Context) {
    fun loadOrders() {
        RequestRunner.run<Array<OrderInfoListResponse>>(context, Array<OrderInfoListResponse>::class.java, {
            RequestRunner.callNamed(it, "GetOrdersHistory", emptyMap())
        }) {
            val orders = it.data
            if (it.result.success && orders != null) view.showOrders(orders.toList())
            else view.showError(Exception(it.result.message ?: "The request failed"))
        }
    }

    fun openOrder(order: OrderInfoListResponse) {
        picked = AttachedOrder.createByOrderInfoList(order, true)
        view.closeScreen()
    }

    companion object {
        /** The past order picked to attach, until the ticket chat takes it. */
        @Volatile
        @JvmStatic
        var picked: AttachedOrder? = null
    }
}

/** Koin: the presenter of the past orders screen, for its view. */
val ordersHistoryModule = module {
    factory { (view: OrdersHistoryView) -> OrdersHistoryPresenter(view, get()) }
}
