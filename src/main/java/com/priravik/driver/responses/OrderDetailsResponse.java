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

    /** Changes with every change of the order; the lists keep the hashes of orders seen and requested. */
    @SerializedName("Hash")
    public long hash;

    @SerializedName("Order")
    public Order order;

    @SerializedName("Pricelist")
    public Pricelist pricelist;

    /** Set for an auction order: the driver offers a price. */
    @SerializedName("AuctionInfo")
    public AuctionInfo auctionInfo;

    /** The driver has already requested the order. */
    @SerializedName("IsBusy")
    public boolean isBusy;

    /** The ids of the actions the driver may take on the order (see OrderActionsFactory). */
    @SerializedName("Actions")
    public String[] actions;

    @SerializedName("Options")
    public String[] options;

    /** The order's options, one a line ("" without any). */
    public String orderOptionsString() {
        return options == null ? "" : String.join("\n", options);
    }

    public static class Order {
        @SerializedName("ZoneId")
        public String zoneId;
        @SerializedName("TariffName")
        public String tariffName;
        @SerializedName("AddressList")
        public String addressList;
        @SerializedName("Status")
        public String status;
        @SerializedName("Price")
        public String price;
        @SerializedName("Distance")
        public String distance;
        @SerializedName("Duration")
        public String duration;
        @SerializedName("Comment")
        public String comment;
        @SerializedName("PaymentType")
        public String paymentType;
        @SerializedName("Addresses")
        public java.util.List<AddressResponse> addresses;
        @SerializedName("Services")
        public String[] services;
        @SerializedName("Note")
        public String note;
    }

    public static class Pricelist {
        @SerializedName("Name")
        public String name;
        @SerializedName("AddressList")
        public String addressList;
        @SerializedName("Addresses")
        public java.util.List<AddressResponse> addressesList;
        @SerializedName("Price")
        public Price price;
    }

    public static class Price {
        @SerializedName("FormattedAmount")
        public String formattedAmount;
    }

    public static class AuctionInfo {
        @SerializedName("Text")
        public String text;
        /** The one-tap price first, then the custom price's suggestion. */
        @SerializedName("RecommendedPrices")
        public String[] recommendedPrices;
    }

    public static class Info {
        @SerializedName("Id")
        public long id;
        /** The order's route: lists of latitude, longitude pairs; the first is drawn. */
        @SerializedName("Coordinates")
        public double[][] coordinates;
    }

    public static class LocaleInfo {
        @SerializedName("Addresses")
        public AddressResponse[] addresses;

        @SerializedName("DateCompleteInfo")
        public String dateCompleteInfo;
    }

    /** A line of the order's details: its code, value and title ("LEN", "13", "km"). */
    public static class Field {
        @SerializedName("Code")
        public String code;
        @SerializedName("Value")
        public String value;
        @SerializedName("Title")
        public String title;

        public Field(String code, String value, String title) {
            this.code = code;
            this.value = value;
            this.title = title;
        }
    }

    /** One address of the order. */
    public static class AddressResponse extends WaypointResponse {
        @SerializedName("Text")
        public String text;
        @SerializedName("Type")
        public String type;
        @SerializedName("House")
        public String house;

        public boolean isBusinessAddress() {
            return "business".equals(type);
        }
    }
}
