/*
 * Models an update response whose fields all default to null or an empty list, so absent keys
 * decode without error. Two helpers read or adjust nested data without changing this instance.
 */
package com.priravik.remote.dto.update_ex

import Bh.DialogDto
import Na.Counter
import com.priravik.remote.dto.CurrentAutoAssignmentFilter
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpdateExResponseDto(

    @SerialName("Status") val status: StatusDto? = null,
    @SerialName("OrderInfo") val orderInfo: OrderInfoDto? = null,
    @SerialName("NextOrderInfo") val nextOrderInfo: NextOrderInfoDto? = null,
    @SerialName("WsInfo") val wsInfo: WsInfoDto? = null,
    @SerialName("Events") val events: List<EventDto> = emptyList(),
    @SerialName("Notification") val notification: NotificationDto? = null,
    @SerialName("Dialogs") val dialogs: List<DialogDto> = emptyList(),
    @SerialName("CurrentAutoAssignmentFilter") val currentAutoAssignmentFilter: CurrentAutoAssignmentFilter? = null,
) {
    /**
     * A null orderInfo stays null in the result; otherwise only dateStart changes, in a new copy
     * of both objects.
     */
    fun changeOrderDateStart(dateStart: String): UpdateExResponseDto {
        val orderInfo = orderInfo?.copy(dateStart = dateStart)
        return copy(orderInfo = orderInfo)
    }

    /**
     * Falls back to an empty list when status, or the chain through it, yields null.
     */
    fun getCounters(): List<Counter> {
        return status?.counters ?: listOf()
    }
}
