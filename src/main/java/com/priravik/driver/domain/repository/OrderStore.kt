package com.priravik.driver.domain.repository

import android.content.Context
import com.priravik.driver.cache.memory.MemoryCache
import com.priravik.driver.model.OrderResponse

/** The driver's orders: the current one, while it is in the cache. */
class OrderStore(@Suppress("UNUSED_PARAMETER") context: Context) {
    /** The driver's orders; [activeOnly] has no effect, since only the current order is kept. */
    fun getOrders(activeOnly: Boolean): List<OrderResponse.Order> =
        listOfNotNull(MemoryCache.getInstance().get("CURRENT_ORDER").getValue() as? OrderResponse.Order)
}
