package com.priravik.driver.responses;

import com.google.gson.annotations.SerializedName;

/**
 * The full details of an order: its server info and the texts made for the driver's locale.
 */
public class OrderDetailsResponse {
    @SerializedName("Info")
    public Info info;

    @SerializedName("LocaleInfo")
    public LocaleInfo localeInfo;

    public static class Info {
        @SerializedName("Id")
        public long id;
    }

    public static class LocaleInfo {
        @SerializedName("Addresses")
        public AddressResponse[] addresses;

        @SerializedName("DateCompleteInfo")
        public String dateCompleteInfo;
    }

    /** One address of the order. */
    public static class AddressResponse {
    }
}
