package com.priravik.driver.format

import com.priravik.driver.app.AppState

/** A sum with the currency ("50" gives "50 ₽"); [currency] defaults to the app's. */
class PriceFormatter(private val currency: String?, @Suppress("UNUSED_PARAMETER") mask: Int, @Suppress("UNUSED_PARAMETER") marker: Any?) {
    fun formatPrice(sum: String): String = "$sum ${currency ?: AppState.getCurrency()}".trim()
}
