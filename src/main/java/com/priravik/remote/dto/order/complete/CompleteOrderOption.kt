/*
 * Serializable option entry whose value can be replaced after creation, with helpers for a
 * dataType-based fallback value and for spotting the TAXIMETER_PRICE code.
 */
package com.priravik.remote.dto.order.complete

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class CompleteOrderOption(
    @SerialName("Code") val code: String = "",
    @SerialName("Value") var value: String? = null,
    @SerialName("Name") val name: String = "",
    @SerialName("DataType") val dataType: Int = 2,
    @SerialName("Dimension") val dimension: String = ""
) {

    fun getValueOrDefault(): String {
        // A null value falls back by dataType: 0 gives "0", 1 gives "0.0", and any other type,
        // including the default 2, gives an empty string.
        return value ?: when (dataType) {
            0 -> "0"
            1 -> "0.0"
            else -> ""
        }
    }

    fun isTaximeterPrice(): Boolean {
        return code == "TAXIMETER_PRICE"
    }
}
