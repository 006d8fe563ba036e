package com.priravik.remote.dto.update_ex

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The current order in an update, as far as the app reads it.
 */
@Serializable
data class OrderInfoDto(
    @SerialName("DateStart") val dateStart: String? = null,
    @SerialName("OrderId") override val orderId: Long = 0,
    @SerialName("FeedCalcTime") override val feedCalcTime: Long = 0,
    @SerialName("FeedTimeEditable") val feedTimeEditable: Boolean = false,
) : com.priravik.remote.dto.UpdateExResponse.OrderInfo {
    override fun canEditFeedTime() = feedTimeEditable
}
