package money

/** Writes a price and its currency by [pattern] (the price as %1$s, the currency as %2$s). */
class PriceFormatter(private val pattern: String) {
    fun format(price: String, currency: String): String = String.format(pattern, price, currency).trim()
}
