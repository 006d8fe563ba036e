package com.priravik.driver.model;

/** A route of an order and its stops. */
public class Route {
    /** A stop of the route. */
    public static class Point {
        public double latitude;
        public double longitude;
        public String address;

        public Point() {
        }

        public Point(double latitude, double longitude, String address) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.address = address;
        }
    }
}
