package orderview

import activeorders.ActiveOrder
import com.priravik.shared.feature.active_orders.databinding.ItemAssignedOrderBinding

/** Fills an assigned order row: its address and price. */
fun fillOrderView(binding: ItemAssignedOrderBinding, order: ActiveOrder) {
    binding.tvAddress.text = order.address
    binding.tvPrice.text = order.price
}
