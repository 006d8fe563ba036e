package com.priravik.driver.app;

import android.content.Context;
import android.content.SharedPreferences;

/** Settings the server sends with the driver state, kept in memory; the panic alarm is kept in preferences. */
public final class AppSettings {
    private AppSettings() {
    }

    /** The driver's state; free ("EMPTY") until the server says otherwise. */
    public static String driverState = "EMPTY";
    public static String currentOrderId;
    public static int ordersCount;
    /** 0: no GPS check; 1 and above: report a missing or invalid fix. */
    public static int gpsCheckMode;
    public static int locationMode;
    public static boolean ignoreErrors;
    public static String callPhone;
    public static double lastLatitude;
    public static double lastLongitude;
    /** Seconds between refreshes of the order lists and between panic polls. */
    public static int refreshInterval = 30;
    public static int panicPollInterval = 10;

    public static long getRefreshInterval() {
        return refreshInterval * 1000L;
    }

    public static long getPanicPollInterval() {
        return panicPollInterval * 1000L;
    }

    /** Stores the active panic alarm; null clears it. */
    public static void setPanic(Context context, String panic) {
        setPanic(context.getSharedPreferences("driver", Context.MODE_PRIVATE), panic);
    }

    public static void setPanic(SharedPreferences prefs, String panic) {
        if (panic == null) {
            prefs.edit().remove("panic").apply();
        } else {
            prefs.edit().putString("panic", panic).apply();
        }
    }
}
