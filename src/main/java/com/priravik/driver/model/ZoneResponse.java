package com.priravik.driver.model;

/** The zones of the driver's city ({@code GET api/v1/zones}). */
public class ZoneResponse {
    public Zone[] zones;
}
