/*
 * Gson-filled label whose private fields are both nullable. toEntity maps it to a Label and uses
 * an empty name and 0f for absent values.
 */
package com.priravik.remote.dto

import com.google.gson.annotations.SerializedName
import entity.Label

class LabelDto {

    @SerializedName("name")
    private var name: String? = null

    @SerializedName("percentage")
    private var percentage: Float? = null

    fun toEntity(): Label {
        return Label(
            name.orEmpty(),
            percentage ?: 0f
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LabelDto) return false

        if (name != other.name) return false
        if (percentage != other.percentage) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the fields with the multiplier 31, in step with equals. For example, a null
        // name and a null percentage give 31 * 0 + 0 = 0.
        var result = name?.hashCode() ?: 0
        result = 31 * result + (percentage?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LabelDto(name=$name, percentage=$percentage)"
    }
}
