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
