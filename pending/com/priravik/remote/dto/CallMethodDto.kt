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
     * A null or unlisted type falls back to the b_2 variant, so mapping never fails on unexpected
     * values.
     */
    fun toEntity(): Na.a_2 = Na.a_2(
        type = when (type) {
            TypeDto.DIRECT_CALL -> Na.a_2.a_3.a_4.a
            TypeDto.SIP_CALL -> Na.a_2.a_3.c_2.a
            else -> Na.a_2.a_3.b_2.a
        },
        name = name,
        phone = phone,
        description = description,
        confirmation = confirmation,
    )
}
