/*
 * Wraps CancelOptionInfo's string flags and texts as typed properties for a cancel reason.
 */
package com.priravik.driver.domain.model

import com.google.gson.annotations.SerializedName
import com.priravik.driver.responses.CancelOptionInfo

data class CancelOrderType(
    @SerializedName("CanEditAddPrices") private val _canEditOptions: String? = ""
): CancelOptionInfo() {
    /**
     * Each flag is true only for the exact string "1", so null, empty or "0" all read as false.
     */
    val canCallToClient: Boolean
        get() = canCallToClientFlag == "1"

    val requireEnterMessage: Boolean
        get() = requireMessageFlag == "1"

    val canEditOptions: Boolean
        get() = _canEditOptions == "1"

    val title: String
        get() = titleText

    val description: String?
        get() = descriptionText

    /**
     * Declared in the body, so it is left out of equals, hashCode and copy.
     */
    var reasonMessage: String = ""
}
