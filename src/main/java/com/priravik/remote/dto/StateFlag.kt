/*
 * Names fixed state flags, each holding a string that can be read as an on switch, a number or a
 * checkable marker.
 */
package com.priravik.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class StateFlag(private var stateValue: String) {

    MTDD("0"),
    AF("0"),
    MLCM("2"),
    MTV("90"),
    MMRZ("21"),
    UPTA("-1"),

    @SerialName("SMAA")
    SelectMapAfterOrderAccept("0");

    val isEnable: Boolean
        get() = stateValue == "1"
    val longValue: Long
        get() = stateValue.toLongOrNull() ?: -1
    val canCheck: Boolean
        get() = stateValue != "-1"
}
