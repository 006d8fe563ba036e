package com.priravik.driver.domain.model.gasstations

import com.priravik.driver.feature.map.MapItem
import java.io.Serializable

/** A fuel filter of the stations map: only stations selling every selected fuel are shown. */
data class GasFilter(val code: String, val name: String, val isSelected: Boolean = false)

/** A gas station near the driver, shown as a marker and a card. */
data class GasStation(
    override val uid: String,
    val name: String,
    val address: String?,
    override val latitude: Double,
    override val longitude: Double,
    val fuels: List<String>? = null
) : MapItem, Serializable

/** One fuel of a pump, with its price per litre. */
data class FuelType(val code: String, val name: String, val price: Double, val isSelected: Boolean = false)

/** A pump of a station and the fuels it gives. */
data class GasPump(val uid: String, val number: Int, val fuels: List<FuelType>, val isSelected: Boolean = false)

/** An amount the station does not take: too much money for the balance, or too few litres. */
sealed class InputError {
    object Money : InputError()
    object Liters : InputError()
}

/** Why the driver confirms before refuelling: no known position, or too far from the station. */
sealed class StartRefuelWarning {
    object Default : StartRefuelWarning()
    object Distance : StartRefuelWarning()
}
