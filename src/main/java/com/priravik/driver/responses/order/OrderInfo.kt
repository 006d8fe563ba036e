package com.priravik.driver.responses.order

import com.google.gson.annotations.SerializedName

/** The driver's current order as the state update gives it: its id and kind. */
class OrderInfo(
    @SerializedName("Id") val id: Long = 0,
    @SerializedName("IsDelivery") private val delivery: Boolean = false,
) {
    fun isDelivery() = delivery
}
