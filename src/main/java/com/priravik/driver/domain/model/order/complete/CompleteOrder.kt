package com.priravik.driver.domain.model.order.complete

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import com.priravik.remote.dto.SimpleListItem

/** An option of the order at completion (waiting minutes, luggage...): its code, name, unit and value. */
@Serializable
class CompleteOrderOption(
    @SerialName("Code") val code: String = "",
    @SerialName("Name") val name: String = "",
    @SerialName("Dimension") val dimension: String = "",
    @SerialName("Value") var value: String? = null,
)

/** The order's completion: the price and its breakdown, the options, the reasons to change the price. */
@Serializable
class CompleteOrderResponseEx(
    @SerialName("IsIntermediate") val isIntermediate: Boolean = false,
    @SerialName("Price") val priceDetails: Price = Price(),
    @SerialName("ChangeTypes") val changeTypes: List<SimpleListItem>? = null,
    @SerialName("VoiceUrl") val voiceUrl: String? = null,
    @SerialName("MutableOptions") val mutableOptions: List<CompleteOrderOption>? = null,
    @SerialName("ImmutableOptions") val immutableOptions: List<CompleteOrderOption>? = null,
) {
    /** The price: its amount, its lines, whether the driver may change it, and the title of the field. */
    @Serializable
    class Price(
        @SerialName("Amount") val amount: String = "0",
        @SerialName("Details") val details: List<Detail> = emptyList(),
        @SerialName("ChangeLocked") val isChangeLocked: Boolean = false,
        @SerialName("ChangeTitle") val priceChangeTitle: String? = null,
    )

    @Serializable
    class Detail(@SerialName("Title") val title: String = "", @SerialName("Value") val value: String = "")
}
