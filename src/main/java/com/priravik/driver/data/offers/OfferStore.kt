package com.priravik.driver.data.offers

/** The order offers the driver has now, by order id, with the time each came. */
object OfferStore {
    private val offers = LinkedHashMap<String, Long>()

    @Synchronized
    fun add(orderId: String) {
        offers[orderId] = System.currentTimeMillis()
    }

    @Synchronized
    fun remove(orderId: String) {
        offers.remove(orderId)
    }

    @Synchronized
    fun contains(orderId: String) = orderId in offers
}
