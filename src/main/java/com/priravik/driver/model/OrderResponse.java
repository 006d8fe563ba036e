package com.priravik.driver.model;

/** An order as the server gives it. */
public class OrderResponse {
    public static class Order {
        public String id;
        /** The pick-up point: latitude, longitude. */
        public double[] coordinates;
        public Route.Point[] stops;
        public boolean routeHidden;

        public boolean isRouteHidden() {
            return routeHidden;
        }

        public Route.Point[] getStops() {
            return stops;
        }
    }
}
