package com.priravik.driver.model;

/**
 * One of the driver's autos, as the autos list and the nearby-autos poll give it: its id (sent back
 * to select it), its name and its last position.
 */
public class AutoItem {
    public String id;
    public String name;
    public double latitude;
    public double longitude;
}
