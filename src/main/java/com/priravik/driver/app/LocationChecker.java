package com.priravik.driver.app;

import android.location.Location;

/** Whether a GPS fix can be used: a real position, fresh, and accurate enough. */
public final class LocationChecker {
    public static final float MAX_ACCURACY = 100f;
    public static final long MAX_AGE_MS = 2 * 60 * 1000L;

    private LocationChecker() {
    }

    public static boolean isValid(Location location) {
        if (location == null || (location.getLatitude() == 0.0 && location.getLongitude() == 0.0)) return false;
        if (location.hasAccuracy() && location.getAccuracy() > MAX_ACCURACY) return false;
        return location.getTime() == 0 || System.currentTimeMillis() - location.getTime() <= MAX_AGE_MS;
    }
}
