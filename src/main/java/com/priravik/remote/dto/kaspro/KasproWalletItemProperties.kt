package com.priravik.remote.dto.kaspro

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON held in a wallet item's Properties.
 */
@Serializable
data class KasproWalletItemProperties(
    @SerialName("Account") private val account: String? = null,
) {
    fun toAccount(): String = account.orEmpty()
}
