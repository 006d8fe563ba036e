/*
 * Shows a list of zone rows from which the user picks a destination and reports the choice back to
 * its caller. When a location provider is usable, it waits for one fresh fix, asks the server for
 * items near that fix and appends them as "subzone" rows after a History row ("-1") and an All
 * zones row ("-2"). Otherwise it lists zones taken from the in-memory cache, then the stored
 * "zones" JSON, then a network request. Zone and History rows open SubzonesActivity, All zones
 * reopens this activity in zones-only mode without location, and a subzone row records history and
 * finishes with result 100. The location listener is registered in onResume only while
 * locationPending is set, and it is removed in onPause, loadZonesNearLocation and onDestroy.
 */
package com.priravik.driver.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.support.util.GpsChecker;
import app.support.util.UiExecutor;
import com.google.gson.Gson;
import com.markupartist.android.widget.ActionBar.Action;
import com.priravik.driver.R;
import com.priravik.driver.app.AppConfig;
import com.priravik.driver.app.AppState;
import com.priravik.driver.app.ApiResult;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.app.FreshLocationListener;
import com.priravik.driver.model.BindingItem;
import com.priravik.driver.model.Zone;
import com.priravik.driver.model.ZoneResponse;
import com.priravik.driver.network.ApiRequest;
import com.priravik.driver.ui.adapters.ZoneAdapter;
import com.priravik.driver.ui.dialogs.Toaster;
import com.priravik.driver.util.ArrayUtils;
import com.priravik.driver.util.ZoneStorage;
import com.priravik.driver.widgets.PriravikActionBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChangeZoneActivity extends BaseActivity {

    /**
     * True when location cannot be used: the "noloc" extra is present, no provider is available,
     * or location setup threw. It is kept across recreation through onSaveInstanceState.
     */
    private boolean noLocation;
    /**
     * Set when no fresh fix was available at start or when onPause removed updates. onResume
     * registers the listener only while it is true.
     */
    private boolean locationPending;
    private LocationManager locationManager;
    private LocationListener locationListener;
    private ZoneAdapter<BaseActivity> zoneAdapter;
    /**
     * Set once the zone list may have changed, either through a manage-zones result or a child
     * reporting 104 or the "resort" extra. It is forwarded as the "resort" extra on the final 100
     * result.
     */
    private boolean resort;

    /**
     * Request code 200 routes the result to the refresh branch of onActivityResult. setupActionBar
     * installs this action only on the no-location path.
     */
    private final Action editZonesAction = new Action() {
        @Override
        public int getDrawable() {
            return R.drawable.ic_action_edit;
        }

        @Override
        public void performAction(View view) {
            ChangeZoneActivity activity = ChangeZoneActivity.this;
            try {
                activity.startActivityForResult(new Intent(activity, ManageZonesActivity.class), 200);
            } catch (Throwable ex) {
                Toaster.show(activity, R.string.ErrorTryAgain, false);
            }
        }
    };

    /**
     * Drops every ordinary row and rebuilds the zone rows from AppState.cachedZones. Subzone rows
     * whose id does not start with '-' or '0' are dropped as well, and nothing here loads them
     * again.
     */
    private void refreshZones() {
        ZoneAdapter<BaseActivity> zoneAdapter = this.zoneAdapter;
        if (zoneAdapter != null) {
            // Keep only the special entries (empty id or id starting with '-' or '0')
            List<BindingItem> items = new ArrayList<BindingItem>();
            List<BindingItem> zoneItems = zoneAdapter.items;
            for (BindingItem item : zoneItems) {
                String id = item.id;
                if (!TextUtils.isEmpty(id)) {
                    char c = id.charAt(0);
                    if (c != '-' && c != '0') {
                        continue;
                    }
                }
                items.add(item);
            }
            // The list is changed in place because the adapter draws from the same items list.
            zoneItems.clear();
            zoneItems.addAll(items);
            ZoneResponse zoneResponse = AppState.cachedZones;
            if (zoneResponse != null && zoneResponse.zones != null && zoneResponse.zones.length > 0) {
                populateZones(zoneResponse);
            } else {
                // With no cached zones, the adapter is only notified, so the removed rows
                // disappear and the special rows stay.
                zoneAdapter.notifyDataSetChanged();
            }
        }
    }

    // History is stored as "id#name" entries joined by '|'; the last entry records the city.
    public static void saveZoneHistory(SharedPreferences prefs, String cityId, String cityName, BindingItem item) {
        // An empty or null cityId means no city tag is written and the history is never compared
        // against a city.
        final boolean oneCity = TextUtils.isEmpty(cityId);
        try {
            String zoneshist = prefs.getString("zoneshist", "");
            StringBuilder builder = new StringBuilder(item.id + "#" + item.name);
            if (zoneshist.length() > 0) {
                String[] histArr = zoneshist.split("\\|");
                // Old entries are kept only when the trailing tag's id matches cityId. Example:
                // history "12#North|c7#[ Town ]", cityId "c7" and item "5#East" give
                // "5#East|12#North|c7#[ Town ]", while cityId "c9" gives "5#East|c9#[ Other ]".
                if (histArr.length > 0 && (oneCity || cityId.equals(histArr[histArr.length - 1].split("#")[0]))) {
                    int count = 0;
                    // The city tag is left out of the copy when there is a city, because a new tag
                    // is appended below. In one-city mode every entry is copied.
                    for (int i = 0, z = histArr.length - (oneCity ? 0 : 1); i < z; i++) {
                        // At most 20 older entries are kept, so with the new item the history
                        // holds up to 21 zone entries.
                        if (count >= 20) {
                            break;
                        }
                        // Any older entry with the same id is skipped, so re-picking a zone moves
                        // it to the front instead of duplicating it.
                        if (!histArr[i].startsWith(item.id + "#")) {
                            builder.append('|').append(histArr[i]);
                            count++;
                        }
                    }
                }
            }
            if (!oneCity) {
                builder.append('|').append(cityId).append("#[ ").append(cityName).append(" ]");
            }
            // commit writes synchronously. Any failure, such as a null item, is swallowed and the
            // stored history is left unchanged.
            prefs.edit().putString("zoneshist", builder.toString()).commit();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Uses one fix: it stops location updates, shows loading and requests BindingItem[] for that
     * location. The results are appended after the rows already present.
     */
    private void loadZonesNearLocation(Location location) {
        // Cleared before anything else so onResume never registers for updates again once one fix
        // has been used.
        locationPending = false;
        if (locationListener != null) {
            if (locationManager != null) {
                try {
                    locationManager.removeUpdates(locationListener);
                } catch (Throwable ignored) {
                }
            }
            locationListener = null;
        }
        setLoading(true);
        ApiRequest<BindingItem[]> request = new ApiRequest<BindingItem[]>(this, BindingItem[].class) {
            {
                ChangeZoneActivity.this.trackRequest(this);
            }

            @Override
            protected void onResponse(BindingItem[] response, ApiResult result) {
                ChangeZoneActivity activity = ChangeZoneActivity.this;
                // Responses that arrive after the activity is destroyed are ignored entirely,
                // including any failure.
                if (!activity.destroyed) {
                    activity.untrackRequest(this);
                    activity.setLoading(false);
                    ZoneAdapter<BaseActivity> zoneAdapter = activity.zoneAdapter;
                    if (zoneAdapter != null && result.success && response != null) {
                        for (BindingItem item : response) {
                            // The type is forced to "subzone" so the click handler treats these
                            // rows as final choices.
                            item.type = "subzone";
                            zoneAdapter.items.add(item);
                        }
                        zoneAdapter.notifyDataSetChanged();
                    }
                    if (!result.success) {
                        handleFailure(result);
                    }
                }
            }
        };
        trackRequest(request);
        request.load(location);
    }

    /**
     * Appends "zone" rows for the response's zones after first saving a copy through ZoneStorage.
     * Callers must clear the old zone rows first; refreshZones does this.
     */
    private void populateZones(ZoneResponse zoneResponse) {
        ZoneAdapter<BaseActivity> adapter = this.zoneAdapter;
        if (adapter != null) {
            final Zone[] zones;
            // Arrays.copyOf exists only from API level 9, so older devices use the ArrayUtils
            // copy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                zones = Arrays.copyOf(zoneResponse.zones, zoneResponse.zones.length);
            } else {
                zones = ArrayUtils.copyOf(zoneResponse.zones);
            }
            List<BindingItem> items = adapter.items;
            ZoneStorage.save(null, zones, getPrefs(), 1);
            for (int i = 0; i < zones.length; i++) {
                Zone zone = zones[i];
                String zoneId = zone.id;
                // The trimmed id is used only for filtering, and the row keeps the untrimmed id.
                // Example: " 7" passes as "7" but is stored as " 7", while "  " trims to empty and
                // is skipped.
                if (!TextUtils.isEmpty(zoneId)) {
                    zoneId = zoneId.trim();
                    if (zoneId.length() > 0) {
                        char c = zoneId.charAt(0);
                        // Ids starting with '-' or '0' are skipped here, matching the special
                        // entries that refreshZones keeps.
                        if (c == '-' || c == '0') {
                            continue;
                        }
                        items.add(new BindingItem(zone.id, zone.name, "zone"));
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void setupActionBar() {
        PriravikActionBar actionBar = this.actionBar;
        if (actionBar != null) {
            actionBar.setAction(editZonesAction);
        }
    }

    /**
     * Request 205 returns from SubzonesActivity or from a nested instance of this activity;
     * request 200 returns from ManageZonesActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 205) {
            // Because && binds tighter than ||, a child returning code 104 marks resort even
            // without data. setResult(104) lets the caller learn of the change even if this
            // activity is later closed without a choice.
            if (data != null && data.getBooleanExtra("resort", false) || resultCode == 104) {
                resort = true;
                setResult(104);
            }
            // Result 100 means a subzone was chosen further down. It is passed up with the resort
            // extra added, and this activity finishes, so the choice unwinds through nested
            // instances.
            if (resultCode == 100) {
                if (resort) {
                    if (data == null) {
                        data = new Intent();
                    }
                    data.putExtra("resort", true);
                }
                setResult(resultCode, data);
                finish();
            }
        } else if (requestCode == 200) {
            // After the zones are edited, the rows are rebuilt from the cache and the caller is
            // told through 104.
            if (resultCode == RESULT_OK) {
                resort = true;
                refreshZones();
                setResult(104);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A second active instance closes itself before any layout is set.
        if (AppState.activeCount > 1) {
            finish();
            return;
        }
        setContentLayout(R.layout.actionbar_list);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        zoneAdapter = null;
        if (locationListener != null) {
            if (locationManager != null) {
                try {
                    locationManager.removeUpdates(locationListener);
                } catch (Throwable ignored) {
                }
            }
            locationListener = null;
        }
        locationManager = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (locationListener != null && locationManager != null) {
            try {
                locationManager.removeUpdates(locationListener);
                locationPending = true;
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Skipped unless BaseActivity marked the activity initialized. Every exit below that finishes
     * the activity returns before listeners are created.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!initialized) {
            return;
        }
        if (savedInstanceState != null) {
            resort = savedInstanceState.getBoolean("resort");
            noLocation = savedInstanceState.getBoolean("noloc");
        }

        final SharedPreferences prefs = getPrefs();
        final String cityId = prefs.getString("cityid", null);
        final String cityName = prefs.getString("cityname", null);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        try {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // && binds tighter than ||, so the last alternative holds only when both GPS and
            // network providers are disabled.
            if (intent.hasExtra("noloc") || !GpsChecker.isAvailable(this) || locationManager == null
                    || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                noLocation = true;
            }
        } catch (Throwable ex) {
            noLocation = true;
        }

        boolean zonesOnly = intent.hasExtra("zonesonly");
        if (zonesOnly) {
            setTitleRes(R.string.AllZones);
        } else {
            String state = AppState.shiftState;
            // Outside zones-only mode only the IN_HOME, EMPTY and PAUSED shift states are allowed.
            // Any other state clears initialized so onResume does nothing, then finishes.
            if ("IN_HOME".equals(state)) {
                setTitleRes(R.string.StartShift);
            } else if ("EMPTY".equals(state) || "PAUSED".equals(state)) {
                setTitleRes(R.string.Relocate);
            } else {
                initialized = false;
                finish();
                return;
            }
        }

        int minItemHeight = -1;
        try {
            Resources resources = getResources();
            // Modes 0, 1, 2 and 4 pick a height. Any other mode, including 3, leaves -1, and a
            // resource failure keeps whatever value was already set.
            switch (AppConfig.zoneHeightMode) {
                case 0:
                    minItemHeight = 0;
                    break;
                case 1:
                    minItemHeight = resources.getDimensionPixelSize(R.dimen.zone_height_small);
                    break;
                case 2:
                    minItemHeight = resources.getDimensionPixelSize(R.dimen.zone_height_medium);
                    break;
                case 4:
                    minItemHeight = resources.getDimensionPixelSize(R.dimen.zone_height_large);
                    break;
            }
        } catch (Throwable ignored) {
        }

        ZoneAdapter<BaseActivity> adapter = new ZoneAdapter<BaseActivity>(this, minItemHeight);
        zoneAdapter = adapter;
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BindingItem item = (BindingItem) parent.getItemAtPosition(position);
                if (item != null) {
                    ChangeZoneActivity activity = ChangeZoneActivity.this;
                    String zoneId = item.id;
                    String type = item.type;
                    // History ("-1") and zone rows open SubzonesActivity with a Zone built from
                    // the row. Rows matching no branch are ignored.
                    if ("-1".equals(zoneId) || "zone".equals(type)) {
                        Intent intent = new Intent(activity, SubzonesActivity.class);
                        Zone zone = new Zone();
                        zone.id = zoneId;
                        zone.name = item.name;
                        intent.putExtra("zone", zone);
                        activity.startActivityForResult(intent, 205);
                    } else if ("-2".equals(zoneId)) {
                        // The nested instance is forced into the no-location, zones-only path, so
                        // it shows neither History nor All zones.
                        Intent intent = new Intent(activity, ChangeZoneActivity.class);
                        intent.putExtra("noloc", 1);
                        intent.putExtra("zonesonly", 1);
                        activity.startActivityForResult(intent, 205);
                    } else if ("subzone".equals(type)) {
                        saveZoneHistory(activity.getPrefs(), cityId, cityName, item);
                        Intent data = new Intent();
                        data.putExtra("subzone", item);
                        if (activity.resort) {
                            data.putExtra("resort", true);
                        }
                        activity.setResult(100, data);
                        activity.finish();
                    }
                }
            }
        });
        if (!noLocation) {
            try {
                locationListener = new FreshLocationListener() {
                    @Override
                    public void onLocationChanged(final Location location) {
                        if (location != null) {
                            // Each fix is relabelled as GPS before the acceptance check and before
                            // saving.
                            location.setProvider(LocationManager.GPS_PROVIDER);
                            final long now = AppState.now();
                            // Only fixes accepted at the current app time trigger the load, but
                            // every non-null fix is still saved through DriverApplication on the
                            // UI executor.
                            if (isAcceptable(location, now)) {
                                loadZonesNearLocation(location);
                            }
                            UiExecutor.post(new Runnable() {
                                @Override
                                public void run() {
                                    DriverApplication.saveLocation(ChangeZoneActivity.this, location, now);
                                }
                            });
                        }
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        ChangeZoneActivity activity = ChangeZoneActivity.this;
                        LocationManager locationManager = activity.locationManager;
                        if (locationManager != null) {
                            try {
                                String other = LocationManager.GPS_PROVIDER.equals(provider)
                                        ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
                                // Losing one provider is ignored while the other is still enabled.
                                // Otherwise updates stop and loading is cleared, but
                                // locationListener stays set.
                                if (locationManager.isProviderEnabled(other)) {
                                    return;
                                }
                                locationManager.removeUpdates(this);
                            } catch (Throwable ignored) {
                                // If checking the other provider throws, removal is tried once
                                // more on its own.
                                try {
                                    locationManager.removeUpdates(this);
                                } catch (Throwable ignored2) {
                                }
                            }
                        }
                        activity.setLoading(false);
                    }
                };
                Location location = AppState.lastLocation;
                // The app-wide last location is tried first, then the GPS provider's last known
                // fix. Neither is used unless it passes isFresh.
                if (!FreshLocationListener.isFresh(location)) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (!FreshLocationListener.isFresh(location)) {
                        location = null;
                    }
                }
                if (location == null) {
                    // Without a usable fix, onResume, which runs after this method, registers for
                    // updates.
                    locationPending = true;
                } else {
                    final Location l = location;
                    // A usable fix is loaded through UiExecutor instead of inside onPostCreate.
                    UiExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            loadZonesNearLocation(l);
                        }
                    });
                }
                Resources resources = getResources();
                List<BindingItem> zoneItems = adapter.items;
                BindingItem zone = new BindingItem();
                zone.id = "-1";
                zone.name = resources.getString(R.string.History);
                zoneItems.add(zone);
                zone = new BindingItem();
                zone.id = "-2";
                zone.name = resources.getString(R.string.AllZones);
                zoneItems.add(zone);
                adapter.notifyDataSetChanged();
            } catch (Throwable ex) {
                noLocation = true;
                Toaster.show(this, R.string.GPSWarningMsg, false);
                setLoading(false);
            }
        }
        if (noLocation) {
            boolean needLoad = false;
            // In zones-only mode the History row is left out.
            if (!zonesOnly) {
                BindingItem zone = new BindingItem();
                zone.id = "-1";
                zone.name = getString(R.string.History);
                adapter.items.add(zone);
                adapter.notifyDataSetChanged();
            }
            ZoneResponse zoneResponse = AppState.cachedZones;
            if (zoneResponse != null && zoneResponse.zones != null && zoneResponse.zones.length > 0) {
                populateZones(zoneResponse);
            } else {
                String json = getPrefs().getString("zones", "");
                if (!TextUtils.isEmpty(json)) {
                    try {
                        ZoneResponse response = new Gson().fromJson(json, ZoneResponse.class);
                        if (response != null) {
                            // When the cached object exists but has no zones, it takes the parsed
                            // zones, so AppState.cachedZones is filled in place.
                            if (zoneResponse != null) {
                                zoneResponse.zones = response.zones;
                            }
                            zoneResponse = response;
                        }
                        // Parsed JSON without zones, or JSON that fails to parse, falls through to
                        // a network load.
                        if (zoneResponse != null && zoneResponse.zones != null && zoneResponse.zones.length > 0) {
                            populateZones(zoneResponse);
                        } else {
                            needLoad = true;
                        }
                    } catch (Throwable ignored) {
                        needLoad = true;
                    }
                } else {
                    needLoad = true;
                }
            }
            if (needLoad) {
                setLoading(true);
                ApiRequest<ZoneResponse> request = new ApiRequest<ZoneResponse>(this, ZoneResponse.class) {
                    @Override
                    protected void onResponse(ZoneResponse response, ApiResult result) {
                        ChangeZoneActivity activity = ChangeZoneActivity.this;
                        if (!activity.destroyed) {
                            activity.untrackRequest(this);
                            activity.setLoading(false);
                            activity.setupActionBar();
                            if (result.success && response != null) {
                                String json = activity.getPrefs().getString("zones", "");
                                // The raw response is written only when it differs from the stored
                                // copy, through the prefs captured in onPostCreate.
                                if (!result.raw.equals(json)) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("zones", result.raw);
                                    editor.commit();
                                }
                                // An empty zone list leaves only the History row, if it was added.
                                if (response.zones != null && response.zones.length > 0) {
                                    activity.populateZones(response);
                                }
                            } else {
                                handleFailure(result);
                            }
                        }
                    }
                };
                trackRequest(request);
                request.load();
            } else {
                setupActionBar();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppState.activeCount > 1) {
            finish();
            return;
        }
        // locationPending is not cleared here. It stays set until loadZonesNearLocation uses a
        // fix, and onPause sets it again when updates are removed.
        if (initialized && locationPending && !noLocation && locationManager != null && locationListener != null) {
            LocationManager locationManager = this.locationManager;
            LocationListener locationListener = this.locationListener;
            try {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // Zero minimum time and distance ask for every update from each enabled
                    // provider.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                }
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                }
                setLoading(true);
            } catch (Throwable ex) {
                setLoading(false);
                Toaster.show(this, R.string.ErrorTryAgain, false);
            }
        } else {
            setLoading(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // locationPending is not saved, so after recreation, registering depends again on whether
        // a fresh fix is found.
        outState.putBoolean("resort", resort);
        outState.putBoolean("noloc", noLocation);
    }
}
