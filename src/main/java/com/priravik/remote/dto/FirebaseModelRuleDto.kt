/*
 * Gson-filled holder for a model rule whose fields stay private and nullable. toEntity turns it
 * into a FirebaseModelRule and replaces absent values with an empty code, size 0 and probability
 * 0f. equals, hashCode and toString are written by hand over all three fields, so instances
 * compare by value like a data class.
 */
package com.priravik.remote.dto

import com.google.gson.annotations.SerializedName
import entity.FirebaseModelRule

class FirebaseModelRuleDto {

    @SerializedName("code")
    private var code: String? = null

    @SerializedName("img_size")
    private var imgSize: Int? = null

    /**
     * The JSON key "percentage" is stored under the name probability.
     */
    @SerializedName("percentage")
    private var probability: Float? = null

    fun toEntity(): FirebaseModelRule {
        return FirebaseModelRule(
            code.orEmpty(),
            imgSize ?: 0,
            probability ?: 0f
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FirebaseModelRuleDto) return false

        if (code != other.code) return false
        if (imgSize != other.imgSize) return false
        if (probability != other.probability) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code?.hashCode() ?: 0
        result = 31 * result + (imgSize?.hashCode() ?: 0)
        result = 31 * result + (probability?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FirebaseModelRuleDto(code=$code, imgSize=$imgSize, probability=$probability)"
    }
}
