package com.priravik.driver.app;

/** Events the screens report to the driver's service (see DriverServiceClient). */
public final class DriverEvent {
    private DriverEvent() {
    }

    /** New orders came into the list the driver is looking at. */
    public static final String EVENT_ORDER_NEW = "order_new";
}
