package com.priravik.driver.responses;

/** A panic alarm: its id, message, status ("0" once ended) and position. */
public class Alarm {
    public String id;
    public String message;
    public String status;
    public double lat;
    public double lon;
}
