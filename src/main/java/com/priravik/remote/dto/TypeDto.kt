package com.priravik.remote.dto

import kotlinx.serialization.Serializable

/**
 * Wire kind of a call method.
 */
@Serializable
enum class TypeDto {
    DIRECT_CALL,
    SIP_CALL,
}
