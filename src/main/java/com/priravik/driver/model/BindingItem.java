package com.priravik.driver.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

/**
 * A keyed row the server sends for lists: a zone or subzone (id, name, type), an order or profile
 * row (key, title, value, flag), or a route point (title, type, address, details). It travels
 * between screens as an extra, so it is Parcelable.
 */
public class BindingItem implements Parcelable {
    public String id;
    public String name;
    public String type;
    public String key;
    public String title;
    public String value;
    public String flag;
    public String address;
    public String details;

    public BindingItem() {
    }

    public BindingItem(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    /**
     * The value as the driver reads it: the server's markup and entities are turned into plain
     * text. Decoding twice would decode entities that were meant as text, so a value is formatted
     * once.
     */
    public String formatValue() {
        if (value == null) {
            return null;
        }
        return Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    protected BindingItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        key = in.readString();
        title = in.readString();
        value = in.readString();
        flag = in.readString();
        address = in.readString();
        details = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(key);
        dest.writeString(title);
        dest.writeString(value);
        dest.writeString(flag);
        dest.writeString(address);
        dest.writeString(details);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BindingItem> CREATOR = new Creator<BindingItem>() {
        @Override
        public BindingItem createFromParcel(Parcel in) {
            return new BindingItem(in);
        }

        @Override
        public BindingItem[] newArray(int size) {
            return new BindingItem[size];
        }
    };
}
