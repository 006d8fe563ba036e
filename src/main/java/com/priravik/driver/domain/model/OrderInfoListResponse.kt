package com.priravik.driver.domain.model

import com.google.gson.annotations.SerializedName
import com.priravik.driver.responses.OrderDetailsResponse

/**
 * An order as the order lists carry it.
 */
class OrderInfoListResponse(
    @SerializedName("Id") val id: Long = 0,
    @SerializedName("Addresses") val addresses: List<OrderDetailsResponse.AddressResponse>? = null,
    @SerializedName("DateCompleteInfo") val dateCompleteInfo: String? = null,
)
