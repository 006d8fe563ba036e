package com.priravik.driver.app;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.SystemClock;

/** A location listener that can tell a fresh fix from a stale one. */
public abstract class FreshLocationListener implements LocationListener {
    /** A fix older than this is stale. */
    public static final long MAX_AGE_MS = 2 * 60 * 1000;

    public static boolean isFresh(Location location) {
        return location != null && (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1_000_000 <= MAX_AGE_MS;
    }

    /** A fix to use: fresh, and not from the future of [now] (wall clock ms). */
    public boolean isAcceptable(Location location, long now) {
        return isFresh(location) && location.getTime() <= now + 1000;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
