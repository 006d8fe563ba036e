package com.priravik.driver.app;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The ids of the orders the driver has asked for and not taken back. */
public final class RequestedOrders {
    private RequestedOrders() {
    }

    public static final Set<Long> ids = Collections.synchronizedSet(new HashSet<Long>());
}
