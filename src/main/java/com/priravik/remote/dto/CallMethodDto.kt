/*
 * Deserializes one call method and converts it into an Na.CallMethod entity, translating the wire
 * type enum.
 */
package com.priravik.remote.dto

import kotlinx.serialization.Serializable

@Serializable
class CallMethodDto(
    private val type: TypeDto?,
    private val name: String = "",
    private val phone: String?,
    private val description: String = "",
    private val confirmation: String?,
) {

    /**
     * A null type, or any value other than the direct and SIP constants, maps to Other.
     */
    fun toEntity(): Na.CallMethod = Na.CallMethod(
        type = when (type) {
            TypeDto.DIRECT_CALL -> Na.CallMethod.Type.Direct
            TypeDto.SIP_CALL -> Na.CallMethod.Type.Sip
            else -> Na.CallMethod.Type.Other
        },
        name = name,
        phone = phone,
        description = description,
        confirmation = confirmation,
    )
}
