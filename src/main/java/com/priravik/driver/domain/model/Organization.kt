package com.priravik.driver.domain.model

import com.google.gson.annotations.SerializedName

/**
 * An organization the driver works with: the driver's balance in it, whether it can be topped up,
 * its info pages, the driver's cars ([autos]) and where each of them stands in it ([cars], joined
 * to its car by [CarInOrganization.autoBundle] = [Car.id] as a number).
 */
data class Organization(
    @SerializedName("Id") val id: Long = 0,
    @SerializedName("Name") val name: String = "",
    @SerializedName("Balance") val balanceFormatted: String = "",
    @SerializedName("IsAddFunds") val isAddFunds: Boolean = false,
    @SerializedName("Info") val info: List<SimpleListItem>? = null,
    @SerializedName("Cars") val cars: List<CarInOrganization>? = null,
    @SerializedName("Autos") val autos: List<Car>? = null,
)
