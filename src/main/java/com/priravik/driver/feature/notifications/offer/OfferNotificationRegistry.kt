/*
 * Keeps the shown order ids in a set guarded by the object's lock; register and unregister return
 * whether the set changed.
 */
package com.priravik.driver.feature.notifications.offer

/** The orders whose offer notification is shown. */
object OfferNotificationRegistry {
    private val shown = HashSet<String>()

    @Synchronized
    fun register(orderId: String) = shown.add(orderId)

    @Synchronized
    fun unregister(orderId: String) = shown.remove(orderId)

    @Synchronized
    fun isShown(orderId: String) = orderId in shown
}
