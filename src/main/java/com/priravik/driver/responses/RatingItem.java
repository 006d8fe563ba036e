package com.priravik.driver.responses;

/** One line of the driver's rating: its key, its name, its sign (1 positive, -1 negative, else a summary field) and its value. */
public class RatingItem {
    public String key;
    public String name;
    public String sign;
    public String value;
}
