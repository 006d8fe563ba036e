package com.priravik.driver.domain.model

import com.google.gson.annotations.SerializedName

/**
 * A payment means the driver has bound to the account, as listed in "PaymentBindings".
 */
data class PaymentBinding(
    @SerializedName("Id") val id: String = "",
    @SerializedName("Title") val title: String = "",
    @SerializedName("CanDelete") val canDelete: Boolean = false
)
