package navigation

/** Where the status panel sends the driver. */
sealed class OrderNavigation {
    data class OpenOrder(val orderId: Long) : OrderNavigation()
}
