/*
 * Holds a city zone or order-list entry as an id and a name, travels between screens as a
 * Parcelable, and compares by both fields. toString returns the name, so an ArrayAdapter of zones
 * shows the name.
 */
package com.priravik.driver.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/** A zone of the city (or an order list), by id and name; zones with the same id and name are equal. */
public class Zone implements Parcelable {
    public String id;
    public String name;

    public Zone() {
    }

    public Zone(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The entries of an orders-tab group as zones. */
    public static Zone[] listOf(com.priravik.driver.responses.GroupResponse.GroupKey[] keys) {
        Zone[] zones = new Zone[keys.length];
        // Copies each key's id and name in order; a null keys array throws NullPointerException.
        for (int i = 0; i < keys.length; i++) zones[i] = new Zone(keys[i].id, keys[i].name);
        return zones;
    }

    protected Zone(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in the same order that the Parcel constructor reads them;
        // changing one order without the other would swap the id and the name.
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Zone && Objects.equals(id, ((Zone) o).id) && Objects.equals(name, ((Zone) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return name;
    }

    public static final Creator<Zone> CREATOR = new Creator<Zone>() {
        @Override
        public Zone createFromParcel(Parcel in) {
            return new Zone(in);
        }

        @Override
        public Zone[] newArray(int size) {
            return new Zone[size];
        }
    };
}
