/*
 * Holds one route point parsed by Gson from the JSON keys shown and passes it between Android
 * components as a Parcelable. getDisplayAddress picks the text to show: coordinates when pointType
 * is 4, otherwise the sub-address, joined with the place name when showPlaceName is set.
 * writeToParcel and the private Parcel constructor write and read the same twelve fields in the
 * same order. Adding or reordering a field therefore means changing both in step.
 */
package com.priravik.driver.responses;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class WaypointResponse implements Parcelable {
    /**
     * Shared zero-length array, so callers that need an empty result do not each allocate one.
     */
    public static final WaypointResponse[] EMPTY_ARRAY = new WaypointResponse[0];

    @SerializedName("Hardway")
    public String hardway;

    @SerializedName("MainAddress")
    public String mainAddress;

    @SerializedName("SubAddress")
    public String subAddress;

    @SerializedName("Latitude")
    public Double latitude;

    @SerializedName("Longitude")
    public Double longitude;

    @SerializedName("PlaceId")
    public long placeId;

    @SerializedName("PlaceName")
    public String placeName;

    @SerializedName("StreetId")
    public long streetId;

    /** The street's name, for a street found without a house number (point type 2). */
    @SerializedName("StreetName")
    public String streetName;

    @SerializedName("PointType")
    public int pointType;

    /**
     * extraText and showPlaceName carry no SerializedName key but are still written to and read
     * from the parcel.
     */
    public String extraText;

    /**
     * Chooses in getDisplayAddress whether placeName is appended to subAddress.
     */
    public boolean showPlaceName;

    public String getDisplayAddress() {
        // point type 4 is shown as bare coordinates
        if (pointType == 4) {
            // Four decimal places, e.g. 55.755831 and 37.617673 give "55.7558 / 37.6177";
            // Locale.ENGLISH keeps the dot as the decimal separator on any device locale.
            return String.format(Locale.ENGLISH, "%.04f / %.04f", latitude, longitude);
        } else {
            // With showPlaceName off only subAddress is returned; otherwise subAddress and
            // placeName are joined with ", ".
            return showPlaceName ? ru.priravik.tools.StringHelper.join(", ", subAddress, placeName) : subAddress;
        }
    }

    public Location getLocation() {
        Location location = new Location("");
        // Both boxed coordinates must be present, otherwise null is returned, so callers must
        // check the result before using it.
        if (latitude != null && longitude != null) {
            location.setLatitude(latitude);
            location.setLongitude(longitude);
        } else
            return null;
        return location;
    }

    public String toString() {
        return this.hardway;
    }

    public String getMainAddressLabel() {
        // The label always ends with ", ", e.g. "Lenina 5" becomes "Lenina 5, ".
        return String.format(Locale.getDefault(), "%s, ", mainAddress);
    }

    public boolean isCoordinatesPoint() {
        // The same pointType 4 test that getDisplayAddress uses to show coordinates.
        return pointType == 4;
    }

    public static final Creator<WaypointResponse> CREATOR = new Creator<WaypointResponse>() {

        public WaypointResponse createFromParcel(Parcel source) {
            return new WaypointResponse(source);
        }

        public WaypointResponse[] newArray(int size) {
            return new WaypointResponse[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The coordinates are boxed Doubles that may be null, and writeSerializable can carry null
        // where writeDouble could not.
        dest.writeSerializable(this.latitude);
        dest.writeSerializable(this.longitude);
        dest.writeString(this.mainAddress);
        dest.writeString(this.subAddress);
        dest.writeString(this.hardway);
        dest.writeLong(this.placeId);
        dest.writeString(this.placeName);
        dest.writeLong(this.streetId);
        dest.writeString(this.streetName);
        dest.writeInt(this.pointType);
        dest.writeString(this.extraText);
        // The boolean travels as an int, 1 or 0, and the constructor turns any value above 0 back
        // into true.
        dest.writeInt(showPlaceName ? 1 : 0);
    }

    /**
     * Reached only through CREATOR, and must read fields in exactly the order writeToParcel wrote
     * them.
     */
    private WaypointResponse(Parcel in) {
        this.latitude = (Double) in.readSerializable();
        this.longitude = (Double) in.readSerializable();
        this.mainAddress = in.readString();
        this.subAddress = in.readString();
        this.hardway = in.readString();
        this.placeId = in.readLong();
        this.placeName = in.readString();
        this.streetId = in.readLong();
        this.streetName = in.readString();
        this.pointType = in.readInt();
        this.extraText = in.readString();
        showPlaceName = in.readInt() > 0;
    }

    /**
     * The no-argument constructor lets Gson and other callers create an empty point and fill its
     * fields afterwards.
     */
    public WaypointResponse() {
    }

}
