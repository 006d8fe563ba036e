package model

import activeorders.ActiveOrder

/** Rows of the passed orders list. */
sealed class PassedOrdersItem {
    data class TitleItem(val text: String) : PassedOrdersItem()
    data class OrderItem(val order: ActiveOrder) : PassedOrdersItem()
    object EmptyItem : PassedOrdersItem()
}
