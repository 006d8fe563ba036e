/*
 * Parcelable reply to a phone change; the change counts as confirmed when the server returns no
 * LongCode.
 */
package com.priravik.driver.domain.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class ChangePhoneResponse(
        @SerializedName("LongCode") val longCode: String? = null,
        @SerializedName("Message") val message: String = ""
): Parcelable {
    /**
     * Only null confirms; an empty string still reads as unconfirmed.
     */
    val isConfirmed : Boolean get() = longCode == null
}
