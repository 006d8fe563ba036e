package n60

import com.google.gson.annotations.SerializedName

/** A row of the order notification settings: a switch (isChecked; on when rating is 1) or a value with a chevron. */
data class NotificationItem(
    @SerializedName("Id") val id: Int,
    @SerializedName("Title") val title: String,
    @SerializedName("Rating") val rating: Int?,
    @SerializedName("IsChecked") val isChecked: Boolean,
)
