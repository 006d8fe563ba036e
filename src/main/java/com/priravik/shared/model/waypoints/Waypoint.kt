/*
 * A route point with its type, position, city, address strings and several optional ids.
 * writeToParcel writes the fields in a fixed order with no tags, and WaypointCreator reads them
 * back in exactly that order, so the two must change together. City is embedded through its own
 * write and creator methods. Position goes through the generic parcelable path.
 */
package com.priravik.shared.model.waypoints

import routing.WaypointType
import android.os.Parcel
import android.os.Parcelable
import com.priravik.models.Position

@ConsistentCopyVisibility
data class Waypoint internal constructor(

    /**
     * Индекс точки в маршруте.
     */
    val index: Int?,

    /**
     * Тип 1-го входного параметра для создания точки маршрута.
     */
    val type: WaypointType,

    /** Точка маршрута является ПОИ*/
    val isItPoi: Boolean,

    /**
     * Координаты точки маршрута.
     */
    val position: Position?,

    /** Город, в котором находится точка */
    val city: City?,

    /** Основной адрес */
    val mainAddress: String,

    /** Дополнительный адрес */
    val subAddress: String?,

    /** Идентификатор зоны */
    val zoneId: Long?,

    /** Идентификатор адреса */
    val addressId: Long?,

    /** Идентификатор улицы */
    val streetId: Long?,

    /** Идентификатор дома */
    val house: String?,

    /** Часовой пояс */
    val timezone: String?,

) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Each nullable number is preceded by a presence flag. For example, zoneId 42 becomes Int
        // 1 then Long 42, while null becomes a lone Int 0.
        if (index == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(index)
        }
        // The enum is stored by name, so the reader's valueOf needs the same constant names.
        out.writeString(type.name)
        out.writeInt(if (isItPoi) 1 else 0)
        out.writeParcelable(position, flags)
        if (city == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The city is written inline without a class name, so the reader must call
            // City.CREATOR itself right after reading the flag.
            city.writeToParcel(out, flags)
        }
        out.writeString(mainAddress)
        out.writeString(subAddress)

        if (zoneId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(zoneId)
        }

        if (addressId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(addressId)
        }

        if (streetId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(streetId)
        }
        out.writeString(house)
        out.writeString(timezone)
    }

    class WaypointCreator : Parcelable.Creator<Waypoint> {
        override fun createFromParcel(parcel: Parcel): Waypoint {
            // The named arguments are evaluated in the order written, and that order must match
            // the write order field by field, or the later reads return wrong values.
            return Waypoint(
                index = if (parcel.readInt() != 0) parcel.readInt() else null,
                type = WaypointType.valueOf(parcel.readString()!!),
                isItPoi = parcel.readInt() != 0,
                position = parcel.readParcelable(Waypoint::class.java.classLoader),
                city = if (parcel.readInt() != 0) City.CREATOR.createFromParcel(parcel) else null,
                mainAddress = parcel.readString()!!,
                subAddress = parcel.readString(),
                zoneId = if (parcel.readInt() != 0) parcel.readLong() else null,
                addressId = if (parcel.readInt() != 0) parcel.readLong() else null,
                streetId = if (parcel.readInt() != 0) parcel.readLong() else null,
                house = parcel.readString(),
                timezone = parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<Waypoint?> {
            return arrayOfNulls(size)
        }
    }

    val isLatLon: Boolean
        get() = type == WaypointType.LAT_LON

    /** The address the driver reads (the main one). */
    val address: String
        get() = mainAddress

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Waypoint> = WaypointCreator()
    }
}
