package models

import com.google.gson.annotations.SerializedName

/** The commission a screen tells of: its id, the category (parent) it belongs to, and its title. */
data class CommissionSummary(
    @SerializedName("Id") val id: Long = 0,
    @SerializedName("ParentId") val parentId: Long = 0,
    @SerializedName("Title") val title: String = "",
)

/** One detail of a commission, with the page it links to, if any. */
data class CommissionDetail(
    @SerializedName("Title") val title: String = "",
    @SerializedName("Description") val description: String? = null,
    @SerializedName("Link") val link: Link? = null,
) {
    data class Link(@SerializedName("Text") val text: String = "", @SerializedName("Url") val url: String? = null)
}
