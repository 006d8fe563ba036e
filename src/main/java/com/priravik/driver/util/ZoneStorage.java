package com.priravik.driver.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.priravik.driver.app.AppState;
import com.priravik.driver.model.Zone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The driver's own order of the zones and the order lists. ManageZonesActivity stores it in the
 * prefs under "zones_order" / "orders_order" (the grid's under the key plus its mode), as the city
 * id and then one name a line, and in the AppState caches by mode.
 */
public final class ZoneStorage {
    private ZoneStorage() {
    }

    /**
     * Keeps the server's list (type "orders" the order lists, else the zones) in AppState as the
     * original, the stored order of the mode in the AppState cache, and puts the array itself into
     * that order.
     */
    public static void save(String type, Zone[] zones, SharedPreferences prefs, int mode) {
        ("orders".equals(type) ? AppState.orderList : AppState.zoneList).set(Arrays.asList(zones));
        String cityId = prefs.getString("cityid", null);
        String key = ("orders".equals(type) ? "orders_order" : "zones_order") + (mode == 1 ? "" : String.valueOf(mode));
        String stored = prefs.getString(key, null);
        if (!TextUtils.isEmpty(stored)) {
            if ("orders".equals(type)) {
                if (AppState.ordersCache == null) AppState.ordersCache = new android.util.SparseArray(1);
                AppState.ordersCache.put(mode, stored.split("\n"));
            } else {
                if (AppState.zonesCache == null) AppState.zonesCache = new android.util.SparseArray(1);
                AppState.zonesCache.put(mode, stored.split("\n"));
            }
        }
        List<Zone> list = new ArrayList<>(Arrays.asList(zones));
        sort(list, stored, cityId);
        list.toArray(zones);
    }

    /** Puts the list into the order stored in the AppState cache of the mode, if any. */
    public static void load(String type, List<Zone> list, String cityId, int mode) {
        android.util.SparseArray cache = "orders".equals(type) ? AppState.ordersCache : AppState.zonesCache;
        Object names = cache == null ? null : cache.get(mode);
        if (names instanceof String[]) sort(list, TextUtils.join("\n", (String[]) names), cityId);
    }

    /** Zones named in the stored order come first, in that order; the rest keep theirs. An order of another city is ignored. */
    private static void sort(List<Zone> list, String stored, String cityId) {
        if (TextUtils.isEmpty(stored)) return;
        List<String> names = new ArrayList<>(Arrays.asList(stored.split("\n")));
        if (!TextUtils.isEmpty(cityId)) {
            if (!cityId.equals(names.get(0))) return;
            names.remove(0);
        }
        List<Zone> sorted = new ArrayList<>();
        for (String name : names) {
            for (Zone z : list) {
                if (!sorted.contains(z) && name.equals(z.name)) sorted.add(z);
            }
        }
        for (Zone z : list) {
            if (!sorted.contains(z)) sorted.add(z);
        }
        list.clear();
        list.addAll(sorted);
    }
}
