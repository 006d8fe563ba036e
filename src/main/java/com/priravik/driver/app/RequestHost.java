package com.priravik.driver.app;

/**
 * The activity an ActivityRequest reports to. After a request that changed the driver's state on
 * the server (built with forceUpdate), the host refreshes that state.
 */
public interface RequestHost {
    default void onForceUpdate() {
    }
}
