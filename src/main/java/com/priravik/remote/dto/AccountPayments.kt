/*
 * Payment account data in which every field has a default, so absent JSON keys yield null, empty
 * text, an empty method list or a blank SimpleListItem.
 */
package com.priravik.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AccountPayments(
    @SerialName("AlternativePaymentMethodsUrl")
    val alternativePaymentMethodUrl: String? = null,
    @SerialName("SumAdditionalInfo")
    val sumAdditionalInfo: String = "",
    @SerialName("PaymentMethods")
    val paymentMethods: List<PaymentMethod> = emptyList(),
    @SerialName("ConfidentialityPolicyUrl")
    val link: SimpleListItem = SimpleListItem()
) {
    fun isMethodsEmpty(): Boolean = paymentMethods.isEmpty()
}
