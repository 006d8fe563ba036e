package com.priravik.driver.model;

/** Where a car is, by callsign; latitude and longitude as the server sends them, as text. */
public class CarLocation {
    public String callsign;
    public String latitude;
    public String longitude;
}
