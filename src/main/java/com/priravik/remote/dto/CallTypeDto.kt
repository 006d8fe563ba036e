/*
 * Deserializes a titled group of call methods and converts it, with each of its methods, into an
 * Na.CallType entity.
 */
package com.priravik.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CallTypeDto(
    private val title: String = "",
    private val methods: List<CallMethodDto> = emptyList(),
) {

    fun toEntity(): Na.CallType = Na.CallType(
        title = title,
        methods = methods.map(CallMethodDto::toEntity),
    )
}
