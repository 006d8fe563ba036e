/*
 * Holds the order structure info decoded from JSON with kotlinx.serialization, with each
 * SerialName mapping a JSON key to a property. Nested PriceInfoDto carries price display data. Its
 * two Transient fields are left out of the JSON and are set only in code. EndIcon picks the state
 * of a trailing icon.
 */
package com.priravik.remote.dto.update_ex.order_info

import Ch.Address
import Ch.AdditionalInfo
import Ch.Purchases
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Every property has a default, so decoding "{}" still works: addresses and additionalInfo become
 * empty lists, options becomes Options.empty and the rest stay null.
 */
@Serializable
data class StructInfoDto(
    @SerialName("Addresses")
    val addresses: List<Address> = listOf(),
    @SerialName("Options")
    val options: Options = Options.empty,
    @SerialName("PriceInfo")
    val priceInfo: PriceInfoDto? = null,
    @SerialName("TariffTypeName")
    val tariffTypeName: String? = null,
    @SerialName("BaseName")
    val baseName: String? = null,
    @SerialName("LengthOutInfo")
    val lengthOutInfo: String? = null,
    @SerialName("DateCompleteInfo")
    val dateCompleteInfo: String? = null,
    @SerialName("AdditionalInfo")
    val additionalInfo: List<AdditionalInfo> = listOf(),
    @SerialName("InformationAboutClient")
    val clientInfo: String? = null,
    @SerialName("AdditionalInformation")
    val subInfo: String? = null,
    @SerialName("Purchases")
    val purchases: Purchases? = null,
) {
    /**
     * PriceIconVisible arrives as an integer held privately, 0 when the key is absent. endIcon and
     * currencySymbol are never read from or written to JSON; after decoding they hold None and "".
     */
    @Serializable
    data class PriceInfoDto(
        @SerialName("PricePrefix")
        val pricePrefix: String? = null,
        @SerialName("PriceColor")
        val priceColor: String? = null,
        @SerialName("PriceBackground")
        val priceBackground: String? = null,
        @SerialName("PaymentMethods")
        val paymentMethods: List<String>? = null,
        @SerialName("PaymentTypes")
        val paymentTypes: List<String>? = null,
        @SerialName("PriceString")
        val priceString: String? = null,
        @SerialName("SeatPriceString")
        val seatPriceString: String? = null,
        @SerialName("PriceIconVisible")
        private val _priceIconVisible: Int = 0,
        @SerialName("BadgePriceSource")
        val badgeSourceUrl: String? = null,
        @SerialName("IsPriceDetailsAvailable")
        val isPriceDetailsAvailable: Boolean? = null,
        @SerialName("PriceMethodsDetails")
        val priceMethodsDetails: String? = null,
        @Transient
        val endIcon: EndIcon = EndIcon.None,
        @Transient
        val currencySymbol: String = "",
    ) {
        /**
         * Being sealed, a when over these four objects can be exhaustive without an else branch.
         */
        sealed interface EndIcon {
            data object None : EndIcon
            data object Loading : EndIcon
            data object Expand : EndIcon
            data object Collapse : EndIcon
        }
    }
}
