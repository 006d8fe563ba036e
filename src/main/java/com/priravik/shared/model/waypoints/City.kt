/*
 * Holds a city's id and name and parcels them by hand. writeToParcel writes the long and then the
 * string, and CityCreator reads them back in that same order. Waypoint relies on that order
 * because it calls these methods directly.
 */
package com.priravik.shared.model.waypoints

import android.os.Parcel
import android.os.Parcelable

@ConsistentCopyVisibility
data class City internal constructor(val id: Long, val name: String) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeString(name)
    }

    class CityCreator : Parcelable.Creator<City> {
        override fun createFromParcel(parcel: Parcel): City {
            // The !! holds because writeToParcel always writes a non-null name, and reading fields
            // in any other order returns wrong values.
            return City(parcel.readLong(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<City?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<City> = CityCreator()
    }
}
