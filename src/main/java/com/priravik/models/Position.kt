package com.priravik.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A point on the map, in degrees.
 */
@Parcelize
data class Position(val latitude: Double, val longitude: Double) : Parcelable
