package com.priravik.driver.responses;

import com.google.gson.annotations.SerializedName;
import com.priravik.driver.model.OrderResponse;

/** The driver's state update (the answer of "UpdateEx") as far as the app reads it. */
public class UpdateExResponse {
    @SerializedName("Status")
    public Status status;
    /** The current order; none while the driver has no order. */
    @SerializedName("OrderInfo")
    public OrderInfo orderInfo;
    /** The delays (minutes) the driver may ask for, the first one offered first. */
    @SerializedName("Delays")
    public String[] delays;

    /** The driver's status code (MISSION_START...) and the seconds until the next update. */
    public static class Status {
        @SerializedName("Status")
        public String type;
        @SerializedName("UpdatePeriod")
        public int updatePeriod;
    }

    /** The current order (kept in the memory cache as "CURRENT_ORDER"); the map reads it as an OrderResponse.Order. */
    public static class OrderInfo extends OrderResponse.Order {
        /** The order's step on the server: accepted, in-start-point, on-way, pickup-package, in-destination. */
        @SerializedName("State")
        public String state;
        @SerializedName("Details")
        public Details details;
        @SerializedName("TaximeterData")
        public TaximeterData taximeterData;
        @SerializedName("Cost")
        public String cost;
    }

    public static class Details {
        @SerializedName("Title")
        public String title;
        @SerializedName("Price")
        public Price price;
        @SerializedName("Fields")
        public OrderDetailsResponse.Field[] fields;
        @SerializedName("Route")
        public String route;
        @SerializedName("Options")
        public String[] options;
        @SerializedName("Comment")
        public String comment;
        @SerializedName("Client")
        public String client;
        @SerializedName("Addresses")
        public OrderDetailsResponse.AddressResponse[] addresses;
    }

    public static class Price {
        @SerializedName("Amount")
        public double amount;
    }

    /** The taximeter's reading: its price, and the texts of mileage and idle time ({0} is the value, then the unit). */
    public static class TaximeterData {
        @SerializedName("Price")
        public double price;
        @SerializedName("MilageInfoFmt")
        public String[] milageInfoFmt;
        @SerializedName("IdleInfoFmt")
        public String[] idleInfoFmt;
    }
}
