/*
 * Carries the details of one order decoded from JSON with capitalised keys such as "OrderId" and
 * "PriceString". Every property has a default, so a key absent from the payload decodes to 0,
 * null, an empty list or Options.empty instead of failing. Equality, hashing and the text form are
 * written by hand over all thirteen properties, which gives the class value semantics like a data
 * class.
 */
package com.priravik.remote.dto.update_ex

import Ch.Address
import Ch.AdditionalInfo
import Ch.Purchases
import com.priravik.remote.dto.update_ex.order_info.Options
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Address, AdditionalInfo, Purchases and Options must themselves be serializable for this class to
 * decode.
 */
@Serializable
class NextOrderInfoDto(
    @SerialName("OrderId")
    val orderId: Long = 0,

    @SerialName("PriceString")
    val priceString: String? = null,

    @SerialName("PaymentMethods")
    val paymentMethods: List<String> = emptyList(),

    @SerialName("Addresses")
    val addresses: List<Address> = emptyList(),

    @SerialName("LengthOutInfo")
    val lengthOutInfo: String? = null,

    @SerialName("OrderDeadline")
    val orderDeadline: Long = 0,

    @SerialName("LengthInfo")
    val lengthInfo: String? = null,

    @SerialName("OrderAccept")
    val orderAccept: Int = 0,

    @SerialName("AdditionalInfo")
    val additionalInfo: List<AdditionalInfo> = emptyList(),

    @SerialName("Options")
    val options: Options = Options.empty,

    @SerialName("AdditionalInformation")
    val additionalInformation: String? = null,

    @SerialName("InformationAboutClient")
    val informationAboutClient: String? = null,

    @SerialName("Purchases")
    val purchases: Purchases? = null
) {

    /**
     * Compares every property in declaration order and returns false at the first mismatch. List
     * properties compare element by element in order, so the same addresses listed in a different
     * order make two orders unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NextOrderInfoDto) return false

        if (orderId != other.orderId) return false
        if (priceString != other.priceString) return false
        if (paymentMethods != other.paymentMethods) return false
        if (addresses != other.addresses) return false
        if (lengthOutInfo != other.lengthOutInfo) return false
        if (orderDeadline != other.orderDeadline) return false
        if (lengthInfo != other.lengthInfo) return false
        if (orderAccept != other.orderAccept) return false
        if (additionalInfo != other.additionalInfo) return false
        if (options != other.options) return false
        if (additionalInformation != other.additionalInformation) return false
        if (informationAboutClient != other.informationAboutClient) return false
        if (purchases != other.purchases) return false

        return true
    }

    /**
     * Folds in each property with the multiply-by-31 scheme, counting a null as 0. For orderId 5
     * and a null priceString, the first two steps give 5 and then 31 * 5 + 0 = 155. A property
     * added to equals must also be added here, so that equal objects keep equal hashes.
     */
    override fun hashCode(): Int {
        var result = orderId.hashCode()
        result = 31 * result + (priceString?.hashCode() ?: 0)
        result = 31 * result + paymentMethods.hashCode()
        result = 31 * result + addresses.hashCode()
        result = 31 * result + (lengthOutInfo?.hashCode() ?: 0)
        result = 31 * result + orderDeadline.hashCode()
        result = 31 * result + (lengthInfo?.hashCode() ?: 0)
        result = 31 * result + orderAccept.hashCode()
        result = 31 * result + additionalInfo.hashCode()
        result = 31 * result + options.hashCode()
        result = 31 * result + (additionalInformation?.hashCode() ?: 0)
        result = 31 * result + (informationAboutClient?.hashCode() ?: 0)
        result = 31 * result + (purchases?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NextOrderInfoDto(orderId=$orderId, priceString=$priceString, paymentMethods=$paymentMethods, addresses=$addresses, lengthOutInfo=$lengthOutInfo, orderDeadline=$orderDeadline, lengthInfo=$lengthInfo, orderAccept=$orderAccept, additionalInfo=$additionalInfo, options=$options, additionalInformation=$additionalInformation, informationAboutClient=$informationAboutClient, purchases=$purchases)"
    }


}
