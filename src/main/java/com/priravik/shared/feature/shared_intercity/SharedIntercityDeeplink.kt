package com.priravik.shared.feature.shared_intercity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Where the flow opens: the trips, or one order. */
sealed class SharedIntercityDeeplink : Parcelable {
    @Parcelize
    object Orders : SharedIntercityDeeplink()

    @Parcelize
    data class Order(val orderId: Long) : SharedIntercityDeeplink()
}
