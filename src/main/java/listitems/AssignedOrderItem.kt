package listitems

import activeorders.ActiveOrder

/** Rows of the assigned orders list. */
sealed class AssignedOrderItem {
    data class Title(val title: String) : AssignedOrderItem()
    data class Order(val order: ActiveOrder) : AssignedOrderItem()
}
