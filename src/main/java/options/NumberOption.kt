package options

import com.google.gson.annotations.SerializedName

/** A numeric setting of the auto-assign filter, between [min] and [max]; [isDecimal]: fractions allowed. */
data class NumberOption(
    @SerializedName("Id") val id: String,
    @SerializedName("Title") val title: String,
    @SerializedName("Description") val description: String?,
    @SerializedName("Min") val min: Double?,
    @SerializedName("Max") val max: Double?,
    @SerializedName("Decimal") val isDecimal: Boolean,
    @SerializedName("Value") val value: String?
)
