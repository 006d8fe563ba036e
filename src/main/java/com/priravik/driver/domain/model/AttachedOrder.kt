/*
 * Holds an order's id, addresses, completion-date text and a detach flag. It can be built from
 * either an order list item or a full order details response.
 */
package com.priravik.driver.domain.model

import com.priravik.driver.responses.OrderDetailsResponse

data class AttachedOrder(
    val id: Long = 0,
    val addresses: Array<OrderDetailsResponse.AddressResponse> = emptyArray(),
    val dateCompleteInfo: String = "",
    val canDetach: Boolean = false
) {

    companion object {
        /**
         * Throws if the list item has null addresses or completion info, because of the non-null
         * assertions.
         */
        fun createByOrderInfoList(order: OrderInfoListResponse, canDetach: Boolean = false): AttachedOrder {
            return AttachedOrder(
                    order.id,
                    order.addresses!!.toTypedArray(),
                    order.dateCompleteInfo!!,
                    canDetach
            )
        }
        /**
         * Orders built from full details always get canDetach set to false.
         */
        fun createByOrderFullInfo(order: OrderDetailsResponse): AttachedOrder {
            return AttachedOrder(
                    order.info.id,
                    order.localeInfo.addresses,
                    order.localeInfo.dateCompleteInfo,
                    false
            )
        }
    }
}
