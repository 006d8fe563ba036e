package com.priravik.driver.domain.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * One setting of an auto-assign filter: [value] is its text ("1"/"0" for [Type.Bool], "HH:mm" for
 * [Type.Time], the chosen item ids comma-joined for [Type.Set], "lat:lon" for [Type.Coordinate]);
 * [min] and [max] bound how many items of a set are chosen.
 */
@Parcelize
data class FilterOption(
    @SerializedName("Code") val code: String,
    @SerializedName("Name") val name: String,
    @SerializedName("Type") val type: Type,
    @SerializedName("Value") val value: String?,
    @SerializedName("Min") val min: Double? = null,
    @SerializedName("Max") val max: Double? = null,
    @SerializedName("Items") val items: List<FilterOptionItem>? = null
) : Parcelable {
    enum class Type { Bool, Time, Set, Coordinate }
}

/** An item a [FilterOption.Type.Set] option chooses from. */
@Parcelize
data class FilterOptionItem(
    @SerializedName("Id") val id: String,
    @SerializedName("Name") val name: String,
    val selected: Boolean = false
) : Parcelable
