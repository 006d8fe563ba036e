package com.priravik.driver.feature.orderlist

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.google.gson.JsonObject
import com.priravik.driver.app.RequestResult
import com.priravik.driver.domain.model.OrderShortInformation
import com.priravik.driver.network.RequestRunner
import com.priravik.driver.responses.zones.ZoneInfo

/**
 * The orders of one zone or order list ([zoneInfo]): [refresh] loads them ("GetOrderList" {zone,
 * search}), [search] narrows them, an order opened goes out through [openOrderEvent]. Orders that
 * were not in the list before count as new ([newOrders], [newOrdersCounter]; [newOrderEvent] tells
 * the driver's service). [cancelOrderRequest] takes back a request for an order.
 */
class OrderListViewModel(application: Application) : AndroidViewModel(application) {
    val zoneInfo = MutableLiveData<ZoneInfo?>()
    val error = MutableLiveData<Throwable?>()
    val message = SingleEvent<String>()
    val openOrderEvent = SingleEvent<OrderShortInformation>()
    val newOrderEvent = SingleEvent<Unit>()
    val orders = MutableLiveData<List<OrderShortInformation>>(emptyList())
    val orderCount = MutableLiveData(0)
    val newOrders = MutableLiveData<Set<OrderShortInformation>>(emptySet())
    val newOrdersCounter = MutableLiveData(0)
    val loading = MutableLiveData(false)

    /** Orders opened with a search in progress are opened in auto mode (searched for, not picked from the list). */
    val isAutoMode: Boolean get() = query.isNotEmpty()

    private var query = ""
    private var seen: Set<Long>? = null

    fun setZoneInfo(info: ZoneInfo) {
        zoneInfo.value = info
    }

    fun search(text: String) {
        query = text.trim()
        refresh()
    }

    fun openOrder(order: OrderShortInformation) = openOrderEvent.setValue(order)

    fun refresh() {
        val zone = zoneInfo.value?.item?.key ?: return
        loading.value = true
        val params = mapOf("zone" to zone, "search" to query)
        RequestRunner.run<Array<OrderShortInformation>>(getApplication(), Array<OrderShortInformation>::class.java, {
            RequestRunner.callNamed(it, "GetOrderList", params)
        }) { outcome ->
            loading.value = false
            val list = outcome.data
            if (!outcome.result.success || list == null) {
                error.value = failure(outcome.result)
                return@run
            }
            val before = seen
            val fresh = if (before == null) emptySet() else list.filter { it.id !in before }.toSet()
            seen = (before ?: emptySet()) + list.map { it.id }
            orders.value = list.toList()
            orderCount.value = list.size
            if (fresh.isNotEmpty()) {
                newOrders.value = fresh
                newOrdersCounter.value = fresh.size
                newOrderEvent.setValue(Unit)
            }
        }
    }

    fun cancelOrderRequest(orderId: Long) {
        RequestRunner.run<JsonObject>(getApplication(), JsonObject::class.java, {
            it.postText("api/v1/order/$orderId/request/cancel", JsonObject())
        }) { outcome ->
            if (outcome.result.success) {
                message.setValue(outcome.data?.get("Message")?.takeIf { it.isJsonPrimitive }?.asString ?: return@run)
            } else {
                error.value = failure(outcome.result)
            }
        }
    }

    private fun failure(result: RequestResult) = Exception(result.message ?: "The request failed")

    /** A value handed to observers once. */
    class SingleEvent<T> : MutableLiveData<T>() {
        private var pending = false

        override fun setValue(value: T?) {
            pending = true
            super.setValue(value)
        }

        override fun observe(owner: androidx.lifecycle.LifecycleOwner, observer: androidx.lifecycle.Observer<in T>) {
            super.observe(owner) { if (pending) { pending = false; observer.onChanged(it) } }
        }
    }
}

/** Makes the [OrderListViewModel] of a screen. */
object OrderListViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
        modelClass.cast(OrderListViewModel(checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])))!!
}
