/*
 * Holds one command decoded from the JSON keys "c" and "a". The command type is reachable only
 * through predicates, and each one compares it with one exact, case-sensitive string, so a missing
 * or unknown type makes every predicate return false.
 */
package com.priravik.remote.dto.update_ex

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class EventDto(
    @SerialName("c")
    private val commandType: String? = null,
    @SerialName("a")
    val arguments: List<String> = emptyList()
) {

    fun isHeadShot(): Boolean {
        return commandType == "HEADSHOT"
    }

    fun isToast(): Boolean {
        return commandType == "TOAST_MESSAGE"
    }

    fun isChangeCity(): Boolean {
        return commandType == "CHG_CITY"
    }

    fun isChangeHost(): Boolean {
        return commandType == "CHANGE_HOST"
    }

    fun isAutoAssignment(): Boolean {
        return commandType == "AUTO_ON"
    }

    fun isPanic(): Boolean {
        return commandType == "PANIC_OFFER"
    }

    /**
     * Equality and hashing cover both properties, so two events with the same type but different
     * argument lists are unequal; a null type hashes as 0.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventDto) return false

        if (commandType != other.commandType) return false
        if (arguments != other.arguments) return false

        return true
    }

    override fun hashCode(): Int {
        var result = commandType?.hashCode() ?: 0
        result = 31 * result + arguments.hashCode()
        return result
    }

    override fun toString(): String {
        return "EventDto(commandType=$commandType, arguments=$arguments)"
    }


}
