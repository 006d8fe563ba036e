package com.priravik.driver.responses;

import com.google.gson.annotations.SerializedName;

/**
 * An option the server lists for the driver to pick; flags arrive as strings.
 */
public class CancelOptionInfo {
    @SerializedName("Title")
    public String titleText;

    @SerializedName("Description")
    public String descriptionText;

    @SerializedName("CanCallToClient")
    public String canCallToClientFlag;

    @SerializedName("RequireEnterMessage")
    public String requireMessageFlag;

    /** A sold option (a shift tariff): its id, name and price. */
    @SerializedName("Id")
    public String id;

    @SerializedName("Name")
    public String name;

    @SerializedName("Price")
    public String price;

    /** A top-up's answer: "1" when accepted, the payment page's URL, its POST params, the text to show. */
    @SerializedName("Result")
    public String s;

    @SerializedName("PaymentUrl")
    public String d;

    @SerializedName("PostParams")
    public String c;

    @SerializedName("Message")
    public String v;

    /** A tariff type's id and its status ("0" switched off), in the tariff filter. */
    @SerializedName("TypeId")
    public String typeId;

    @SerializedName("Status")
    public String status;
    /** The page of the option (a survey's form), shown with its own title when showTitle is set. */
    @SerializedName("Url")
    public String url;
    @SerializedName("Key")
    public String key;

    /** An option of only a key and a title. */
    public static CancelOptionInfo option(String key, String title) {
        CancelOptionInfo option = new CancelOptionInfo();
        option.key = key;
        option.titleText = title;
        return option;
    }

    @SerializedName("ShowTitle")
    public boolean showTitle;
}
