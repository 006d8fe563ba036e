package com.priravik.driver.app

import java.text.DecimalFormat

/** Order bookkeeping of the process: the hashes of orders seen, and of orders requested by id. */
object ApplicationContext {
    @JvmField val ignoredOrdersHash: MutableSet<Long> = HashSet()
    @JvmField val requestedOrderHashes: MutableMap<Long, Long> = HashMap()

    /** A sum with the currency: "350" gives "350 ₽" for the currency "₽"; null for a non-number. */
    @JvmStatic
    fun getSumString(sum: String?): String? {
        val value = sum?.toDoubleOrNull() ?: return null
        return (DecimalFormat("0.##").format(value) + " " + AppState.getCurrency()).trim()
    }
}
