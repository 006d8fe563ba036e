/*
 * Deserializes the CallTypes response and reduces it to one Na.CallType entity.
 */
package com.priravik.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class CallTypeListDto(
    @SerialName("CallTypes") private val types: List<CallTypeDto>?,
) : Bh.BaseResponse() {

    /**
     * Only the first entry is converted; a null or empty list gives an empty title and no methods.
     */
    fun toEntity(): Na.CallType {
        return types?.firstOrNull()?.toEntity() ?: Na.CallType("", emptyList())
    }

    /**
     * Equality and the hash consider only types.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CallTypeListDto) return false
        return types == other.types
    }

    override fun hashCode(): Int = types?.hashCode() ?: 0

    override fun toString(): String = "CallTypeListDto(types=$types)"
}
