package com.priravik.driver.model;

import com.google.gson.annotations.SerializedName;
import com.priravik.driver.responses.WaypointResponse;

/** The server's answer for one address point: the point with its coordinates, or why there is none. */
public class PointResponse {
    @SerializedName("Success")
    private boolean success;
    @SerializedName("Message")
    private String message;
    @SerializedName("Point")
    private WaypointResponse point;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public WaypointResponse getPoint() {
        return point;
    }
}
