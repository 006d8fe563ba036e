/*
 * Gson-mapped auto-assign filter whose integer server flags are read as booleans.
 */
package com.priravik.driver.domain.model

import com.google.gson.annotations.SerializedName

data class AutoAssignFilter (
    @SerializedName("Name") val name: String,
    @SerializedName("Id") val id: Int,
    @SerializedName("IsCurrent") private val _isActive: Int,
    @SerializedName("IsReadonly") private val _isReadOnly: Int,
    @SerializedName("Color") val color: String?
) {
    /**
     * Each flag is true only when the server sends exactly 1; any other integer reads as false.
     */
    fun isActive() = _isActive == 1
    fun isDefault() = _isReadOnly == 1
}
