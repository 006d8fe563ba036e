package com.priravik.driver.app;

import android.location.Location;

/** Process-wide flags of the newer screens, kept in memory. */
public final class AppState2 {
    private AppState2() {
    }

    public static boolean loggedIn;
    /** True once the server hosts from a deep link have been applied. */
    public static boolean hostsApplied;
    public static Location lastLocation;
    /** Number of started screens; the app is in the foreground while it is above zero. */
    public static int startedScreens;

    public static boolean isForeground() {
        return startedScreens > 0;
    }
}
