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

    /** A tariff type's id and its status ("0" switched off), in the tariff filter. */
    @SerializedName("TypeId")
    public String typeId;

    @SerializedName("Status")
    public String status;
    /** The page of the option (a survey's form), shown with its own title when showTitle is set. */
    @SerializedName("Url")
    public String url;
    @SerializedName("ShowTitle")
    public boolean showTitle;
}
