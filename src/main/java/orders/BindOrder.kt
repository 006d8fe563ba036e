package orders

import activeorders.ActiveOrder
import com.priravik.shared.feature.active_orders.databinding.ItemPassedOrdersOrderBinding

/** Fills a passed order row: its address and price. */
fun ItemPassedOrdersOrderBinding.bindOrder(order: ActiveOrder) {
    tvAddress.text = order.address
    tvPrice.text = order.price
}
