/*
 * Shows the orders of one zone in a list and keeps them current by polling the server on a timer
 * while the screen is resumed. A timer task built by createRefreshTask runs on the timer thread.
 * It takes orders from AppState.zoneOrdersCache or builds an ApiRequest, then hands the adapter
 * update or the request start to the UI thread. For favourite zones each fresh response is cached
 * with its elapsedRealtime timestamp and later evicted. onResume and refreshState cancel the
 * current task and schedule a new one; onPause and onDestroy cancel it. Tapping a row loads that
 * order in full and opens OrderActivity; a result from it can finish this screen too.
 */
package com.priravik.driver.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravik.driver.R;
import com.priravik.driver.app.ApiResult;
import com.priravik.driver.app.AppState;
import com.priravik.driver.app.DriverApplication;
import com.priravik.driver.model.BindingItem;
import com.priravik.driver.model.Zone;
import com.priravik.driver.network.ApiRequest;
import com.priravik.driver.feature.order.OrderActivity;
import com.priravik.driver.ui.adapters.OrdersAdapter;
import com.priravik.driver.ui.dialogs.Toaster;
import com.priravik.driver.util.ArrayUtils;
import com.priravik.driver.util.TimerHelper;
import com.priravik.driver.util.TimerTaskBase;

import app.support.util.UiExecutor;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public class OrdersActivity extends BaseActivity {
    /**
     * Stays true until the first refresh run ends, so the zone cache is consulted at most on that
     * first run.
     */
    private boolean firstLoad = true;
    /**
     * Each task compares itself with this field when it runs and stops if it has been replaced, so
     * only the most recently scheduled task does any work.
     */
    private TimerTask refreshTask;
    private Zone zone;
    private boolean zoneIsFavourite;
    /**
     * True until the first server response arrives; onResult uses it to skip the change signal for
     * that initial load.
     */
    private boolean showProgress = true;
    /**
     * Set on the UI thread before a request starts and cleared in onResult, so a timer tick during
     * a pending request does not start a second one.
     */
    private boolean loadingInProgress;
    private ListView listView;
    private OrdersAdapter<OrdersActivity> ordersAdapter;
    private View noConnectionView;
    private View serverFaultView;
    private final Signals navigator = new Signals();

    /**
     * The cache duration is both the repeat period passed to TimerHelper and the value handed to
     * TimerTaskBase, so cached orders expire at the same rate the list is polled.
     */
    private TimerTask createRefreshTask(final long cacheDuration) {
        return new TimerTaskBase(cacheDuration) {
            @Override
            public void runTask() {
                // A task left running after cancelRefresh or a reschedule cancels itself and stops
                // instead of loading.
                if (refreshTask != this) {
                    cancel();
                    TimerHelper.cancelAll();
                    return;
                }
                final BindingItem[] orders;
                // Only a favourite zone on its first run may use cached orders; every later run
                // goes to the server.
                if (zoneIsFavourite && firstLoad) {
                    BindingItem[] cachedOrders = null;
                    final Pair<Long, BindingItem[]> cache =
                            AppState.zoneOrdersCache.get(zone.id);
                    // An entry with a null timestamp or a failed isCacheValid check leaves orders
                    // null, which forces a network request.
                    if (cache != null &&
                            cache.first != null &&
                            isCacheValid(cache.first, cache.second)) {
                        cachedOrders = cache.second;
                    }
                    orders = cachedOrders;
                } else {
                    orders = null;
                }
                if (orders == null) {
                    final ApiRequest<BindingItem[]> ordersRequest =
                            new ApiRequest<BindingItem[]>(OrdersActivity.this, BindingItem[].class) {
                                @Override
                                protected void onResult(BindingItem[] result, ApiResult status) {
                                    // Responses that arrive after onDestroy are ignored, because
                                    // the views and adapter have been nulled by then.
                                    if (!isDestroyed) {
                                        unregisterRequest(this);
                                        // The captured value is true only for the first response,
                                        // since showProgress is cleared on the next line.
                                        final boolean hideProgress = showProgress;
                                        showProgress = false;
                                        loadingInProgress = false;
                                        setLoading(false);
                                        if (status.success) {
                                            // Items with a non-empty value have it replaced by
                                            // formatValue before the adapter or cache sees them;
                                            // null items are skipped.
                                            if (result != null && result.length > 0) {
                                                for (int i = 0; i < result.length; i++) {
                                                    final BindingItem item = result[i];
                                                    if (item != null && !TextUtils.isEmpty(item.value))
                                                        item.value = item.formatValue();
                                                }
                                            }
                                            // The navigator signal fires only on later refreshes
                                            // whose result differs from what the adapter holds,
                                            // not on the initial load.
                                            if (!hideProgress && ordersAdapter != null && ordersAdapter.isChanged(result) && navigator != null) {
                                                navigator.signal(6, false);
                                            }
                                            // The timestamp uses elapsedRealtime, matching the
                                            // clock isCacheValid compares against.
                                            if (zoneIsFavourite && zone != null) {
                                                final Pair<Long, BindingItem[]> cache =
                                                        Pair.create(SystemClock.elapsedRealtime(), result);
                                                AppState.zoneOrdersCache.put(zone.id, cache);
                                                try {
                                                    final String zoneId = zone.id;
                                                    // Drops the cached orders once they have expired
                                                    UiExecutor.postDelayed(new Runnable() {
                                                        // The cache pair is held weakly, so a pending
                                                        // eviction does not keep an old result alive.
                                                        private final WeakReference<Pair<Long, BindingItem[]>> ref =
                                                                new WeakReference<Pair<Long, BindingItem[]>>(cache);

                                                        @Override
                                                        public void run() {
                                                            final Pair<Long, BindingItem[]> c = ref.get();
                                                            // Removes the entry only if the same pair object is
                                                            // still stored, so a newer result put there after
                                                            // this one is not evicted early.
                                                            if (c != null && c == AppState.zoneOrdersCache.get(zoneId))
                                                                AppState.zoneOrdersCache.remove(zoneId);
                                                        }
                                                    }, getCacheDuration() + 1000);
                                                } catch (Throwable ignored) {
                                                }
                                            }
                                            if (ordersAdapter != null) {
                                                ordersAdapter.update(result, true);
                                                ordersAdapter.notifyDataSetChanged();
                                            }
                                        }
                                        // Runs for both success and failure, so the error
                                        // indicators are cleared once a request succeeds again.
                                        showConnectionState(OrdersActivity.this, noConnectionView, serverFaultView,
                                                !status.success, status.serverError, R.string.ConnectionErrorText, R.string.ServerFaultIndicatorText);
                                    }
                                }
                            };
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // setLoading(true) is called even when a request is already pending; a
                            // new request starts only when none is in flight and the zone is still
                            // set.
                            final boolean canLoad = !loadingInProgress;
                            loadingInProgress = true;
                            setLoading(true);
                            if (canLoad && zone != null) {
                                registerRequest(ordersRequest);
                                ordersRequest.requestOrders(zone.id);
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ordersAdapter != null) {
                                ordersAdapter.update(orders, true);
                                ordersAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
                // The flag changes only after the first run's choice between cache and network has
                // been made.
                if (firstLoad) {
                    firstLoad = false;
                }
            }
        };
    }

    /**
     * Valid only inside the half-open window from the timestamp to timestamp plus duration. With
     * timestamp 10000 and duration 30000, now 39999 is valid and now 40000 is not; a zero
     * timestamp or a now earlier than the timestamp is also invalid.
     */
    private boolean isCacheValid(final long cacheTimestamp, final BindingItem[] cachedOrders) {
        long now = SystemClock.elapsedRealtime();
        return cachedOrders != null &&
                cacheTimestamp != 0 &&
                now >= cacheTimestamp &&
                now < (cacheTimestamp + getCacheDuration());
    }

    /**
     * Stores the new task in refreshTask before scheduling, which is what lets older tasks detect
     * that they have been replaced.
     */
    private void scheduleRefresh(long delay) {
        final long period = getCacheDuration();
        TimerHelper.schedule(refreshTask = createRefreshTask(period), delay, period);
    }

    /**
     * Clearing refreshTask makes any task still queued stop itself on its next run.
     */
    private void cancelRefresh() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
            TimerHelper.cancelAll();
        }
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public void refreshState() {
        super.refreshState();
        // Restarts polling with a one-second delay, compared with the 100 ms delay used in
        // onResume.
        if (isReady) {
            cancelRefresh();
            scheduleRefresh(1000L);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 213:
                // When OrderActivity returns code 110 with an order, that order is passed back to
                // this screen's caller and this screen finishes.
                if (resultCode == 110 && data != null && data.hasExtra("order")) {
                    setResult(110, new Intent().putExtra("order", data.getStringExtra("order"))
                    );
                    finish();
                }
            // Request code 213 continues into this case, so super also receives every order
            // result.
            case 1:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean launchedFromNotification;
        if (savedInstanceState == null) {
            zone = getIntent().getParcelableExtra("zone");
            launchedFromNotification = getIntent().getBooleanExtra("orders", false);
        } else {
            zone = savedInstanceState.getParcelable("zone");
            // The "orders" flag is always read from the intent, even on restore, because only the
            // zone is written to the saved state.
            launchedFromNotification = getIntent().getBooleanExtra("orders", false);
        }
        // Without a zone id nothing can be requested, so the screen shows a toast and closes.
        if (zone == null || TextUtils.isEmpty(zone.id)) {
            Toaster.show(this, R.string.InvalidZoneTryAgain, false);
            finish();
            return;
        }
        if (launchedFromNotification) {
            // A notification for this zone is dismissed by zone name when the screen was opened
            // from it.
            DriverApplication.notifications.dismiss(zone.name);
        }
        if (TextUtils.isEmpty(zone.name)) {
            zone.name = getString(R.string.na);
        }
        // Favourite status is fixed at creation; only favourite zones read and write
        // AppState.zoneOrdersCache.
        zoneIsFavourite = ArrayUtils.indexOf(AppState.favouriteZoneIds, zone.id) >= 0;
        if (!initLayout(R.layout.actionbar_list_indicator)) {
            return;
        }
        noConnectionView = findViewById(R.id.noconnection);
        serverFaultView = findViewById(R.id.serverfault);
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final BindingItem item = (BindingItem) parent.getItemAtPosition(position);
                if (item != null) {
                    // The instance initializer registers the request as soon as it is built, and
                    // onResult unregisters it.
                    new ApiRequest<BindingItem>(OrdersActivity.this, BindingItem.class) {{
                        registerRequest(this);
                    }

                        @Override
                        protected void onResult(BindingItem result, ApiResult status) {
                            if (!isDestroyed) {
                                unregisterRequest(this);
                                setLoading(false);
                                // A failed status, a null order or an order without a value is
                                // sent to onError and does not open the order screen.
                                if (!status.success || result == null || result.value == null) {
                                    onError(status);
                                    return;
                                }
                                result.value = result.formatValue();
                                final Intent intent =
                                        new Intent(OrdersActivity.this, OrderActivity.class);
                                intent.putExtra("zone", zone == null ? null : zone.id);
                                intent.putExtra("order", result);
                                intent.putExtra("id", result.key); // the id the card (feature.order.OrderActivity) reads
                                // Request code 213 is the one onActivityResult checks to pass a
                                // returned order back.
                                startActivityForResult(intent, 213);
                            }
                        }
                    }.requestOrder(item.key);
                }
            }
        });
        ordersAdapter = new OrdersAdapter<OrdersActivity>(this);
        listView.setAdapter(ordersAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Views and the adapter are nulled only when setup reached isReady; pending callbacks
        // check isDestroyed before they use them.
        if (isReady) {
            cancelRefresh();
            zone = null;
            ordersAdapter = null;
            listView = null;
            noConnectionView = null;
            serverFaultView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isReady) {
            cancelRefresh();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isReady) {
            if (toolbar != null)
                toolbar.setShowStatus(true);
            if (zone == null || TextUtils.isEmpty(zone.name)) {
                setScreenTitle(R.string.Orders);
            } else {
                setScreenTitleText(zone.name);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isReady) {
            cancelRefresh();
            // The short delay makes the first run almost immediate; setLoading restores the
            // indicator for a request still pending from before the pause.
            scheduleRefresh(100L);
            setLoading(loadingInProgress);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the zone is saved; favourite status and cached orders are rebuilt in onCreate.
        outState.putParcelable("zone", zone);
    }
}
