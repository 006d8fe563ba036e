package com.priravik.driver.model;

import com.google.gson.annotations.SerializedName;

/** A reason the driver may give for cancelling an order, as the server lists it. */
public class CancelReason {
    @SerializedName("Id")
    public String id;
    @SerializedName("Title")
    public String title;
    /** Shown under the list when the reason is picked. */
    @SerializedName("Description")
    public String description;
    @SerializedName("CanCallClient")
    public boolean callClient;
    @SerializedName("CommentRequired")
    public boolean commentRequired;
    @SerializedName("CanEditOptions")
    public boolean editOptions;

    private transient boolean selected;
    private transient String comment = "";

    public boolean canCallClient() {
        return callClient;
    }

    public boolean isCommentRequired() {
        return commentRequired;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
