package model

import com.google.gson.annotations.SerializedName

/**
 * A shift on sale to the driver: [header] opens a group of shifts, [action] is what its button
 * does (buy it, activate a bought one in place of the active one, or nothing for the active one).
 */
data class Shift(
    @SerializedName("Id") val id: Long = 0,
    @SerializedName("Header") val header: String? = null,
    @SerializedName("Title") val title: String = "",
    @SerializedName("SubTitle") val subTitle: String? = null,
    @SerializedName("Description") val description: String? = null,
    @SerializedName("Price") val price: Price = Price(),
    @SerializedName("Action") val action: Action = Action.None,
) {
    data class Price(@SerializedName("Formatted") val formatted: String = "")

    enum class Action { Buy, Activate, None }
}
