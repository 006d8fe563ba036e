package com.priravik.driver.model;

/** The state of a panic alarm: its message (empty once cancelled), status ("0" once ended) and position. */
public class AlarmResponse {
    public String message;
    public String status;
    public double lat;
    public double lon;
}
