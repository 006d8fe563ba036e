package items

import models.CommissionDetail

/** The header row of a commission's details. */
object CommissionHeaderItem

/** A detail's row. */
data class CommissionDetailItem(val detail: CommissionDetail)

/** A row of the commission calculator. */
sealed interface CalculatorItem {
    val id: String
}

/** The calculator's header row. */
object HeaderItem : CalculatorItem {
    override val id = "header"
}

/** An option's row, ticked or not. */
data class CommissionItem(val option: domain.CommissionOption, val isChecked: Boolean) : CalculatorItem {
    override val id get() = option.type
    val isBlocked get() = option.isBlocked
}
