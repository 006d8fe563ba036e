package domain

/** A commission the calculator compares: by the auto tariff (AUTO) or by the options (LIST). */
data class Commission(val type: Type, val title: String, val value: Double, val valueText: String) {
    enum class Type { AUTO, LIST }
}

/** What the info dialog tells of an option: its share of the commission. */
class CommissionInfo(val value: String)

/**
 * An option of the calculator: its type, what it adds to the commission, whether the driver has
 * it, whether it can't be turned off, and its details (with their page, if any).
 */
data class CommissionOption(
    val type: String, val title: String, val description: String?, val valueText: String,
    val isApplied: Boolean, val isBlocked: Boolean, val details: Details?,
) {
    data class Details(val text: String, val url: String?)
}
