package com.priravik.driver.domain.model

import com.google.gson.annotations.SerializedName

/** An order as a list shows it ("GetOrderList"): where from and to, the price, distance and time of the order. */
class OrderShortInformation(
    @SerializedName("Id") val id: Long = 0,
    @SerializedName("Hash") val orderHash: Long = 0,
    @SerializedName("From") val from: String? = null,
    @SerializedName("To") val to: String? = null,
    @SerializedName("Price") val price: String? = null,
    @SerializedName("Distance") val distance: String? = null,
    @SerializedName("Time") val time: String? = null,
) {
    override fun equals(other: Any?) = other is OrderShortInformation && other.id == id

    override fun hashCode() = id.hashCode()
}
