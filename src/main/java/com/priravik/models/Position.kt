package com.priravik.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A point on the map, in degrees.
 */
@Parcelize
data class Position(val latitude: Double, val longitude: Double) : Parcelable {
    companion object {
        /** No position known. */
        fun empty() = Position(0.0, 0.0)
    }
}
