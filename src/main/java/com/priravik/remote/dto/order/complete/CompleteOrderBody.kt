/*
 * Serializable request body for completing an order. Each private property is written under the
 * PascalCase JSON key from its SerialName, and because the fields are private only the serializer
 * reads them after construction.
 */
package com.priravik.remote.dto.order.complete

import com.priravik.remote.dto.GeoLocationPoint
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class CompleteOrderBody(
    @SerialName("ChangedPrice")
    private val price: Double,
    @SerialName("SelectedChangeType")
    private val changeType: String,
    @SerialName("Review")
    private val review: String? = null,
    @SerialName("GeoLocationPoint")
    private val location: GeoLocationPoint,
    @SerialName("ChangedOptions")
    private val changedOptions: List<CompleteOrderOption>,
    @SerialName("ConfirmationCode")
    private val confirmCode: String? = null
) {

    companion object {
        /**
         * Builds the body with the review always null, so callers of this factory cannot send one;
         * confirmCode may still be null.
         */
        fun create(
            price: Double,
            changeType: String,
            location: GeoLocationPoint,
            options: List<CompleteOrderOption>,
            confirmCode: String?
        ) = CompleteOrderBody(price, changeType, null, location, options, confirmCode)
    }

}
