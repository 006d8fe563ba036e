package com.priravik.driver.feature.order

import android.os.Bundle
import androidx.navigation.NavDirections
import com.priravik.R

/** The arguments of the order card's tabs (order_navigation): the order id. */
class OrderInfoFragmentArgs(val orderId: Long) {
    fun toBundle() = Bundle().apply { putLong("orderId", orderId) }

    class Builder {
        private var orderId = 0L

        fun setOrderId(orderId: Long) = apply { this.orderId = orderId }

        fun build() = OrderInfoFragmentArgs(orderId)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): OrderInfoFragmentArgs {
            require(bundle.containsKey("orderId")) { "Required argument \"orderId\" is missing" }
            return OrderInfoFragmentArgs(bundle.getLong("orderId"))
        }
    }
}

/** The map tab's arguments: the same order id. */
class OrderMapFragmentArgs(val orderId: Long) {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = OrderMapFragmentArgs(OrderInfoFragmentArgs.fromBundle(bundle).orderId)
    }
}

/** From the map permission step on to the map, once the permissions are there. */
class MapPermissionDirections private constructor() {
    companion object {
        @JvmStatic
        fun actionMapPermissionToOrderMap(orderId: Long): NavDirections = OrderDirection(R.id.action_map_permission_to_order_map, orderId)
    }
}

class OrderInfoFragmentDirections private constructor() {
    companion object {
        fun actionInfoToMap(orderId: Long): NavDirections = OrderDirection(R.id.action_info_to_map, orderId)
    }
}

/** A move to another tab of the card, with the order id. */
private class OrderDirection(private val action: Int, private val orderId: Long) : NavDirections {
    override fun getActionId() = action
    override fun getArguments() = Bundle().apply { putLong("orderId", orderId) }
}
