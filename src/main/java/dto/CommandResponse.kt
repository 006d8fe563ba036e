package dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** The server's answer to an order command: the text for the driver, and a dialog to show instead. */
@Serializable
data class CommandResponse(
    @SerialName("Message") val message: String? = null,
    @SerialName("UniversalDialog") val universalDialog: JsonObject? = null,
)
