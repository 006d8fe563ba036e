/*
 * Models one list row decoded from JSON and sorted into kinds by its id, type and value strings.
 * The boolean getters compare those strings with fixed values, most of them kept in the companion,
 * so callers can branch on the kind of row without parsing anything. Two converters turn matching
 * rows into Kaspro wallet or banner items and return null for every other row. Equality, hashing
 * and copy all work on the same seven fields.
 */
package com.priravik.remote.dto

import com.priravik.remote.dto.kaspro.KasproWalletItemProperties
import json.JsonProvider
import kaspro.KasproBannerItem
import kaspro.KasproWalletItem
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import java.util.Locale

@Serializable
open class SimpleListItem(
    @SerialName("Id") open var id: String? = "",
    @SerialName("Title") var title: String? = "",
    @SerialName("Subtitle") val subTitle: String? = "",
    @SerialName("Type") open val type: String? = "",
    @SerialName("Value") var value: String? = "",
    @SerialName("Hint") private var _hint: String? = null,
    @SerialName("Properties") val properties: String? = "",
    @SerialName("IsActive") private var _isActive: Boolean? = null,
    @SerialName("IconUrl") val iconUrl: String? = null,
) {
    /**
     * A missing IsActive counts as active, so rows that leave it out stay enabled.
     */
    val isActive: Boolean
        get() = _isActive ?: true

    val hint: String
        get() = _hint ?: ""

    val canBeChecked: Boolean
        get() = type == "CanBeChecked"

    val canBeSelected: Boolean
        get() = type == "CanBeSelected"

    val isInternalLink: Boolean
        get() = type == "Link"

    val isOutsideLink: Boolean
        get() = type == "OUTSIDE_LINK"

    val isDeeplink: Boolean
        get() = type == "Deeplink"

    /**
     * Only these seven fields carry over, so the copy always has isActive true and iconUrl null,
     * whatever the source held.
     */
    fun copy(
        id: String? = this.id,
        title: String? = this.title,
        subTitle: String? = this.subTitle,
        type: String? = this.type,
        value: String? = this.value,
        hint: String? = this._hint,
        properties: String? = this.properties
    ): SimpleListItem {
        return SimpleListItem(
            id = id,
            title = title,
            subTitle = subTitle,
            type = type,
            value = value,
            _hint = hint,
            properties = properties
        )
    }

    /**
     * Returns null unless both id and type mark a Kaspro wallet. It also returns null when
     * properties is null or cannot be decoded as KasproWalletItemProperties.
     */
    fun toKasproWalletItem(): KasproWalletItem? {
        if (!isKasproWallet) {
            return null
        }

        // Properties hold a JSON payload; an unparsable one yields no wallet item
        return properties
            ?.runCatching {
                JsonProvider.json().run {
                    decodeFromString<KasproWalletItemProperties>(this@runCatching)
                }
            }
            ?.getOrNull()
            ?.run {
                // The wallet keeps this row's id and type, and its account is built from the
                // decoded properties.
                KasproWalletItem(
                    id = this@SimpleListItem.id,
                    type = this@SimpleListItem.type,
                    account = toAccount()
                )
            }
    }

    /**
     * Returns null unless id is REGISTER and type is Banner. The built KasproBannerItem is
     * returned through the SimpleListItem type.
     */
    fun toKasproBannerItem(): SimpleListItem? {
        if (!isKasproBanner) {
            return null
        }
        return KasproBannerItem(
            id = id,
            type = type,
            title = value.orEmpty(),
            image = title.orEmpty()
        )
    }

    val isToolingItem: Boolean
        get() = id == TOOLING_ITEM_ID

    val isSystemProblem: Boolean
        get() = id == SYSTEM_NOTIFICATION_ID

    val isCommissionItem: Boolean
        get() = id == COMMISSION_ITEM_ID

    val isActivityLevelItem: Boolean
        get() = id == ACTIVITY_LEVEL_ID

    val isProfileItem: Boolean
        get() = id == PROFILE_ITEM_ID

    /**
     * Both fields must match, so a row with the wallet id but any other type is not treated as a
     * wallet.
     */
    val isKasproWallet: Boolean
        get() = id == KASPRO_WALLET_ID && type == KASPRO_WALLET

    val isKasproBanner: Boolean
        get() = id == REGISTER_ID && type == KASPRO_BANNER

    /**
     * The match ignores case, so "money" and "Money" both count, and a null value gives false.
     */
    val isMoney: Boolean
        get() = value?.uppercase(Locale.getDefault()) == "MONEY"

    val isDriverPhoneNumber: Boolean
        get() = type == DRIVER_PHONE_NUMBER_TYPE

    /**
     * Only the exact string "1" counts, so "true" or " 1" give false.
     */
    val isActiveOption: Boolean
        get() = value == "1"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The classes must match exactly, so an instance of any subclass never equals a plain
        // SimpleListItem with the same fields.
        if (javaClass != other?.javaClass) return false

        other as SimpleListItem

        if (id != other.id) return false
        if (title != other.title) return false
        if (subTitle != other.subTitle) return false
        if (type != other.type) return false
        if (value != other.value) return false
        if (_hint != other._hint) return false
        if (properties != other.properties) return false

        return true
    }

    /**
     * Mixes the same seven fields as equals, in the same order, with null counted as 0, so equal
     * items get equal hashes. A field added to one of the two methods must be added to the other.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (subTitle?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (value?.hashCode() ?: 0)
        result = 31 * result + (_hint?.hashCode() ?: 0)
        result = 31 * result + (properties?.hashCode() ?: 0)
        return result
    }

    companion object {
        private const val TOOLING_ITEM_ID = "TOOLING"
        private const val SYSTEM_NOTIFICATION_ID = "SYSTEM_NOTIFICATION_ID"
        private const val COMMISSION_ITEM_ID = "COMMISSION"
        private const val ACTIVITY_LEVEL_ID = "ACTIVITY_LEVEL"
        private const val PROFILE_ITEM_ID = "PROFILE"
        private const val KASPRO_WALLET_ID = "KASPRO_WALLET"
        private const val REGISTER_ID = "REGISTER"
        private const val KASPRO_WALLET = "KasProWallet"
        private const val KASPRO_BANNER = "Banner"
        private const val DRIVER_PHONE_NUMBER_TYPE = "Driver_PhoneNumber"
    }
}
