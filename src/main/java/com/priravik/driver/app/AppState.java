package com.priravik.driver.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The driver's live state as the server last reported it, kept in memory for the whole process.
 * Fields typed Object hold response types of the request layer.
 */
public final class AppState {
    private AppState() {
    }

    /** Status code (IN_HOME, PAUSED, EMPTY...) and its display name. */
    public static String currentStatus;
    public static String currentStatusName;
    /** Short status text shown in the action bar, and its extra detail. */
    public static String statusInfo;
    public static String statusExtra;
    public static String status;
    public static String shiftState;
    public static boolean online;

    public static String driverLogin;
    public static String userId;
    public static long sessionId;
    public static int currentCityId;

    public static String currentOrderId;
    public static String orderId;
    public static String orderStatus;
    public static String orderMode;
    public static String orderVersion;
    public static boolean isOrderActive;
    public static int activeCount;
    public static Object currentOrder;

    public static double mileage;
    public static double mileageOffset;
    public static double sumDistance;
    public static long idleSeconds;
    public static Location lastKnownLocation;

    public static String currency = "";
    public static final List<String> delays = new ArrayList<>();
    public static String outOfMemoryMessage;

    public static boolean groupsChanged;
    public static final Map<String, com.priravik.driver.responses.GroupResponse> groupCache = new java.util.LinkedHashMap<>();
    /** Saved orders of the order and zone lists, keyed by list slot; created by the first screen that saves one. */
    public static SparseArray ordersCache;
    public static SparseArray zonesCache;
    public static String[] favouriteZoneIds = new String[0];
    /** The orders of the favourite zones as last loaded: when (elapsed realtime) and the rows, by zone id. */
    public static final Map<String, android.util.Pair<Long, com.priravik.driver.model.BindingItem[]>> zoneOrdersCache = new java.util.concurrent.ConcurrentHashMap<>();
    /** The order lists and the zones of the city as the server last gave them. */
    public static final SavedList orderList = new SavedList();
    public static final SavedList zoneList = new SavedList();
    public static com.priravik.driver.model.ZoneResponse cachedZones;
    public static final List<Object> cachedTariffs = new ArrayList<>();
    /** The online map providers the driver can choose (key, title). */
    public static com.priravik.driver.responses.CancelOptionInfo[] onlineMaps = {
            com.priravik.driver.responses.CancelOptionInfo.option("osm", "OpenStreetMap"),
            com.priravik.driver.responses.CancelOptionInfo.option("carto", "Carto light"),
    };
    public static com.priravik.driver.responses.City[] cities;
    public static long citiesLoadedAt;

    public static boolean tabOpenedManually;
    public static boolean permissionWizardOpened;

    /** A list kept between screens; screens copy it into their own lists. */
    public static final class SavedList<T> {
        private final List<T> items = new ArrayList<>();

        public synchronized void set(List<? extends T> newItems) {
            items.clear();
            items.addAll(newItems);
        }

        /** Adds the saved items to the end of the target. */
        public synchronized void loadInto(List<T> target) {
            target.addAll(items);
        }
    }

    public static String getStatusInfo() {
        return statusInfo == null ? "" : statusInfo;
    }

    public static String getStatusExtra() {
        return statusExtra;
    }

    public static long getSessionId() {
        return sessionId;
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static List<String> getDelays() {
        return delays;
    }

    public static String getCurrency() {
        return currency;
    }

    public static String currencySymbol() {
        return currency;
    }

    /** Debug screens open only in a debuggable build. */
    public static boolean hasDebugAccess(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Stores what must survive a restart: the city, the login and the session. */
    public static void saveState(SharedPreferences prefs) {
        prefs.edit()
                .putInt("current_city_id", currentCityId)
                .putString("driver_login", driverLogin)
                .putLong("session_id", sessionId)
                .apply();
    }

    /** Drops the stored panic alarm. */
    public static void clearAlarm(Context context, String alarm) {
        AppSettings.setPanic(context, null);
    }

    // Process-wide flags of the newer screens, kept in memory.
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
