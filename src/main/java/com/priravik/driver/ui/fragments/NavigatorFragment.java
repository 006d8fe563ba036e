/*
 * Map tab that shows the current order's marker, the route to the client or the order route, and
 * nearby cars while the driver is idle. On resume it picks the map, a memory-permission screen, or
 * a logo; the map fragment then calls onMapReady, which stores the MapHost, applies the driver
 * state and starts the refresh timer. Each API result re-applies the state, updates the connection
 * indicators and starts or stops the timer depending on the order count. Orders and routes are
 * read from MemoryCache entries, and two flags, kept across recreation, allow one automatic zoom
 * per route. The timer task runs on a background thread and stops itself once it has been replaced
 * or the fragment is leaving.
 */
package com.priravik.driver.ui.fragments;

import kotlin.Lazy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.priravik.driver.R;
import com.priravik.driver.app.ApiListener;
import com.priravik.driver.app.ApiResponse;
import com.priravik.driver.app.AppSettings;
import com.priravik.driver.app.AppState;
import com.priravik.driver.app.LocationChecker;
import com.priravik.driver.cache.memory.CacheEntry;
import com.priravik.driver.cache.memory.MemoryCache;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.di.Injector;
import com.priravik.driver.domain.repository.OrderStore;
import com.priravik.driver.feature.location.MockLocationChecker;
import com.priravik.driver.model.AutoItem;
import com.priravik.driver.model.OrderResponse;
import com.priravik.driver.model.Route;
import com.priravik.driver.ui.activities.BaseActivity;
import com.priravik.driver.ui.interfaces.MapHost;
import com.priravik.driver.ui.interfaces.MapListener;
import com.priravik.driver.ui.interfaces.ProgressDisplay;
import com.priravik.driver.ui.interfaces.ScreenTrackable;
import com.priravik.driver.utils.CollectionUtils;
import com.priravik.driver.utils.TimerScheduler;
import com.priravik.driver.utils.analytics.Analytics;
import com.priravik.driver.utils.analytics.events.Event;
import com.priravik.driver.utils.analytics.events.EventParams;
import com.priravik.driver.utils.analytics.events.stored.ScreenEventStore;
import com.priravik.driver.utils.map.LocationController;
import com.priravik.driver.utils.map.MapUtils;
import com.priravik.driver.utils.map.RouteDrawer;
import com.priravik.driver.utils.map.RoutePoint;
import com.priravik.driver.utils.map.RouteType;
import com.priravik.driver.utils.map.layers.AutosLayer;
import com.priravik.driver.utils.map.layers.OrderMarkerLayer;
import com.priravik.driver.utils.map.markers.AutoMarker;
import com.priravik.driver.utils.route.RouteState;
import com.priravik.driver.widget.permission.MemoryPermissionFragment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;

import ru.priravik.tools.DeviceUtils;
import ru.priravik.tools.ViewUtils;
import support.ui.util.UiExecutor;

public class NavigatorFragment extends BaseFragment implements MapListener, ScreenTrackable, MapFragment.Listener {

    private MapHost mapHost;

    /**
     * Written on the main thread and read by the timer thread; the running task compares itself
     * with this field to learn whether it was stopped or replaced.
     */
    private volatile RefreshTimerTask refreshTimer;

    /**
     * showRoute1 allows one camera zoom for the client route and showRoute2 one for the order
     * route; the default driver state sets both back to true.
     */
    private boolean showRoute1 = true;
    private boolean showRoute2 = true;

    private final Lazy<OrderStore> lazyOrderStore = Injector.inject(OrderStore.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        restoreRouteFlags(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_navigator, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMapVisibility();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is stopped while mapHost is still set, because stopRefreshTimer clears the
        // cars layer only through mapHost.
        stopRefreshTimer();

        if (mapHost != null) {
            mapHost.release();
            mapHost = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("show_route_1", showRoute1);
        outState.putBoolean("show_route_2", showRoute2);
    }

    @Override
    public void onMapReady(MapHost mapHost) {
        // Without a view the host is not stored, so the map is neither drawn nor refreshed.
        if (getView() == null) {
            return;
        }
        ViewUtils.setVisible(getView().findViewById(R.id.progress_map_load), false);
        this.mapHost = mapHost;
        mapHost.getLocationController().setEnabled(true);
        updateMapState();

        drawCurrentOrder();
        startRefreshTimer();
    }

    @Override
    public void onRouteChanged() {
        drawOrderRoute(mapHost == null ? null : mapHost.getRouteDrawer());
    }

    @Override
    public void onApiResult(ApiResponse result) {
        super.onApiResult(result);
        updateMapState();
        // A failure counts as a connection error only when it is not a server error; server faults
        // are shown from result.error.
        updateConnectionErrors(result, !result.success && !result.serverError);
        // Cars are polled only while the driver has no orders; startRefreshTimer checks this again
        // together with the driver state.
        if (AppSettings.ordersCount > 0) {
            stopRefreshTimer();
        } else {
            startRefreshTimer();
        }
    }

    @Override
    public void trackScreen() {
        EventParams keys = EventParams.of("name", "0");
        Analytics.getInstance().logEvent("pMapTabOpen", keys);

        if (getActivity() != null) {
            // The stored event is keyed by the activity's simple class name, replacing any earlier
            // event for that activity.
            ScreenEventStore.getEvents().put(getActivity().getClass().getSimpleName(), new Event("pMapTabOpen", keys));
        }
    }

    private void restoreRouteFlags(Bundle bundle) {
        if (bundle != null) {
            showRoute1 = bundle.getBoolean("show_route_1");
            showRoute2 = bundle.getBoolean("show_route_2");
        }
    }

    private void drawCurrentOrder() {
        if (mapHost == null) {
            return;
        }
        OrderMarkerLayer objects = mapHost.getOrderMarkerLayer();
        CacheEntry holder = MemoryCache.getInstance().get("CURRENT_ORDER");
        // With no order cached the markers are cleared, while an order with fewer than two
        // coordinates leaves the existing markers as they are.
        if (!holder.isInstanceOf(OrderResponse.Order.class)) {
            objects.clear();
            return;
        }
        OrderResponse.Order order = (OrderResponse.Order) holder.getValue();
        if (order.coordinates == null || order.coordinates.length < 2) {
            return;
        }
        objects.setPoint(new RoutePoint(order.coordinates[0], order.coordinates[1]));
    }

    private void updateMapState() {
        if (mapHost == null) {
            return;
        }
        RouteDrawer routeDrawer = mapHost.getRouteDrawer();
        switch (AppSettings.driverState) {
            case "MISSION_START":
                drawCurrentOrder();
                // Location tracking is on only while the order store holds orders.
                setTrackingEnabled(!lazyOrderStore.getValue().getOrders(true).isEmpty());
                drawClientRoute(routeDrawer);
                stopRefreshTimer();
                break;
            // After clearing the order markers this case falls through to the waiting and pause
            // cases, so it also enables tracking and draws the order route.
            case "MISSION_DO":
                OrderMarkerLayer orderMarkers = mapHost.getOrderMarkerLayer();
                if (orderMarkers != null) {
                    orderMarkers.clear();
                }
            case "DRIVER_WAIT_ARE":
            case "MIS_DO_WAITING":
            case "MISSION_PAUSE":
            case "MISSION_PAUSE_1":
                setTrackingEnabled(!lazyOrderStore.getValue().getOrders(true).isEmpty());
                drawOrderRoute(routeDrawer);
                stopRefreshTimer();
                break;
            // IN_HOME stops the timer and falls through to the default; other states, including
            // PAUSED and EMPTY, reach the default without stopping it, which is what lets car
            // polling run in them.
            case "IN_HOME":
                stopRefreshTimer();
            default:
                OrderMarkerLayer markers = mapHost.getOrderMarkerLayer();
                if (markers != null) {
                    markers.clear();
                }
                setTrackingEnabled(false);
                // Resetting both flags lets the next order zoom to its routes again.
                showRoute2 = showRoute1 = true;
                routeDrawer.clear();
                RouteState.reset();
                break;
        }
    }

    private void setTrackingEnabled(boolean enabled) {
        // Reached only from updateMapState after its mapHost check.
        LocationController controller = mapHost.getLocationController();
        if (controller != null) {
            controller.setTracking(enabled);
        }
    }

    private void drawOrderRoute(RouteDrawer routeDrawer) {
        if (routeDrawer == null) {
            return;
        }
        OrderResponse.Order order = getCurrentOrder();
        List<RoutePoint> route = getOrderRoute();
        // Without a route only the stops are drawn; a route that is already drawn is left alone,
        // so the camera does not move again.
        if (CollectionUtils.isEmpty(route)) {
            routeDrawer.clear();
            RouteState.reset();
            drawRouteStops(routeDrawer, order);
            return;
        }
        if (routeDrawer.hasRoute(route)) {
            return;
        }
        routeDrawer.clear();
        RouteState.reset();
        drawRouteStops(routeDrawer, order);
        routeDrawer.setRouteType(RouteType.TYPE_1);
        routeDrawer.drawRoute(route);
        // Only the first route drawn while the flag is true zooms, and only if the user has not
        // moved the camera; a later new route is drawn without zooming.
        if (showRoute2 && !mapHost.isCameraMovedByUser()) {
            showRoute2 = false;
            routeDrawer.zoomToRoute();
        }
    }

    private List<RoutePoint> getOrderRoute() {
        CacheEntry holder = MemoryCache.getInstance().get("ROUTE_OF_ORDER");
        // Only the outer type is checked; the elements are assumed to be RoutePoint.
        return holder.isInstanceOf(List.class) ? (List<RoutePoint>) holder.getValue() : null;
    }

    private void drawRouteStops(RouteDrawer routeDrawer, OrderResponse.Order order) {
        if (order == null) {
            return;
        }
        // A hidden route draws no stops and also turns off the order-route zoom, so the route line
        // drawn afterwards does not move the camera.
        if (order.isRouteHidden()) {
            showRoute2 = false;
            return;
        }
        Route.Point[] stops = order.getStops();
        if (CollectionUtils.isEmpty(stops)) {
            return;
        }
        routeDrawer.drawStops(Arrays.asList(stops));
    }

    private void drawClientRoute(RouteDrawer routeDrawer) {
        if (routeDrawer == null) {
            return;
        }
        OrderResponse.Order order = getCurrentOrder();
        List<RoutePoint> route = getClientRoute();
        // Works like drawOrderRoute but uses the client route, TYPE_2 and showRoute1.
        if (CollectionUtils.isEmpty(route)) {
            routeDrawer.clear();
            RouteState.reset();
            drawClientStop(routeDrawer, order);
            return;
        }
        if (routeDrawer.hasRoute(route)) {
            return;
        }
        routeDrawer.clear();
        RouteState.reset();
        drawClientStop(routeDrawer, order);
        routeDrawer.setRouteType(RouteType.TYPE_2);
        routeDrawer.drawRoute(route);
        if (showRoute1 && !mapHost.isCameraMovedByUser()) {
            showRoute1 = false;
            routeDrawer.zoomToRoute();
        }
    }

    private OrderResponse.Order getCurrentOrder() {
        CacheEntry holder = MemoryCache.getInstance().get("CURRENT_ORDER");
        return holder.isInstanceOf(OrderResponse.Order.class) ? (OrderResponse.Order) holder.getValue() : null;
    }

    private List<RoutePoint> getClientRoute() {
        CacheEntry holder = MemoryCache.getInstance().get("ROUTE_TO_CLIENT");
        return holder.isInstanceOf(List.class) ? (List<RoutePoint>) holder.getValue() : null;
    }

    private void drawClientStop(RouteDrawer routeDrawer, OrderResponse.Order order) {
        if (order == null) {
            return;
        }
        Route.Point[] stops = order.getStops();
        if (CollectionUtils.isEmpty(stops)) {
            return;
        }
        // Only the first stop of the order is marked on the route to the client.
        routeDrawer.drawStops(Collections.singletonList(stops[0]));
    }

    private void startRefreshTimer() {
        // Keeps a single timer and requires a map to draw on.
        if (refreshTimer != null || mapHost == null) {
            return;
        }
        if (AppSettings.ordersCount > 0) {
            return;
        }
        String state = AppSettings.driverState;
        // Cars are polled only in the PAUSED and EMPTY states.
        if (!"PAUSED".equals(state) && !"EMPTY".equals(state)) {
            return;
        }
        refreshTimer = new RefreshTimerTask();
        // The first run starts immediately and then repeats at the interval from settings.
        TimerScheduler.schedule(refreshTimer, 0L, AppSettings.getRefreshInterval());
    }

    private void stopRefreshTimer() {
        if (refreshTimer == null) {
            return;
        }
        refreshTimer.cancel();
        // Nulling the field makes a task that is still running see it was replaced and stop
        // itself; purge then drops cancelled tasks from the scheduler.
        refreshTimer = null;
        clearMapObjects();
        TimerScheduler.purge();
    }

    private void clearMapObjects() {
        if (mapHost == null) {
            return;
        }
        AutosLayer autosLayer = mapHost.getAutosLayer();
        if (autosLayer != null) {
            autosLayer.clear();
        }
    }

    private void updateMapVisibility() {
        // With the map available it is shown and the permission screen hidden; if a memory
        // permission is required, the spinner is hidden and the permission screen shown; otherwise
        // only the logo is shown.
        if (MapUtils.isMapAvailable(getContext())) {
            swapFragment("memory_permission_fragment", "map_fragment");
            return;
        }
        if (MapUtils.isMemoryPermissionRequired(getContext())) {
            if (getView() != null) {
                ViewUtils.setVisible(getView().findViewById(R.id.progress_map_load), false);
            }
            swapFragment("map_fragment", "memory_permission_fragment");
            return;
        }
        if (getView() != null) {
            ViewUtils.setVisible(getView().findViewById(R.id.progress_map_load), false);
            ViewUtils.setVisible(getView().findViewById(R.id.logo), true);
        }
    }

    private void swapFragment(String hideTag, String showTag) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment hideFragment = manager.findFragmentByTag(hideTag);
        if (hideFragment != null) {
            transaction.hide(hideFragment);
        }
        Fragment showFragment = manager.findFragmentByTag(showTag);
        // The fragment is created on first show; the listener is set on both paths so a fragment
        // found by tag also reports to this instance.
        if (showFragment == null) {
            Fragment newFragment = createFragment(showTag);
            if (newFragment instanceof MapFragment) {
                ((MapFragment) newFragment).setListener((MapFragment.Listener) this);
            }
            transaction.add(R.id.content_fragment, newFragment, showTag);
        } else {
            if (showFragment instanceof MapFragment) {
                ((MapFragment) showFragment).setListener((MapFragment.Listener) this);
            }
            transaction.show(showFragment);
        }
        // commit is asynchronous, so the fragment change takes effect after this method returns.
        transaction.commit();
    }

    private Fragment createFragment(String tag) {
        // Any tag other than map_fragment yields the memory-permission fragment.
        if (tag.equals("map_fragment")) {
            return MapFragment.newInstance(getChildFragmentManager());
        }
        return MemoryPermissionFragment.newInstance(getChildFragmentManager());
    }

    private void updateConnectionErrors(ApiResponse result, boolean connectionError) {
        if (getView() == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        View noConnectionView = getView().findViewById(R.id.noconnection);
        View serverFaultView = getView().findViewById(R.id.serverfault);
        BaseActivity.showConnectionErrors((BaseActivity) activity, true, noConnectionView, serverFaultView, connectionError, result.error, R.string.ConnectionErrorText, R.string.ServerFaultIndicatorText);
    }

    public void updateGpsIndicators() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (getView() != null && activity != null) {
            boolean noGps;
            boolean gpsError;
            // GPS is checked only when it is enabled and gpsCheckMode is at least 1: no last
            // location means no GPS, and a location that fails validation means a GPS error.
            if (DeviceUtils.isGpsEnabled(activity) && AppSettings.gpsCheckMode >= 1) {
                if (AppState.lastLocation == null) {
                    noGps = true;
                    gpsError = false;
                } else {
                    gpsError = !LocationChecker.isValid(AppState.lastLocation);
                    noGps = false;
                }
            } else {
                noGps = false;
                gpsError = false;
            }
            View noGpsView = getView().findViewById(R.id.no_gps);
            View gpsErrorView = getView().findViewById(R.id.gps_error);
            // Installed mock-location apps take priority and show a dialog; otherwise a mock
            // location is shown as a GPS error, and only then are the normal indicators updated.
            if (!MockLocationChecker.getMockApps().isEmpty()) {
                activity.showMockLocationDialog(gpsErrorView);
            } else if (MockLocationChecker.isMockLocation()) {
                BaseActivity.showIndicator(activity, false, gpsErrorView, true, R.string.fake_gps_error_message);
            } else {
                BaseActivity.showIndicator(activity, false, noGpsView, noGps, R.string.NoGPSText);
                BaseActivity.showIndicator(activity, false, gpsErrorView, gpsError, R.string.GPSErrorText);
            }
        }
    }

    private class RefreshTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer thread and stops once it is no longer the current task or the
            // fragment is detached or being removed.
            if (refreshTimer != this || isDetached() || NavigatorFragment.this.isRemoving()) {
                stop();
                return;
            }

            ApiListener listener = (ApiListener) getActivity();
            if (listener == null) {
                stop();
                return;
            }

            // Cars are loaded near the last location only while no order id is set.
            if (TextUtils.isEmpty(AppSettings.currentOrderId) && mapHost != null) {
                new RouteLoadTask(listener).loadAutos("0", AppState.lastLocation, true);
            }
        }

        // Only this task ends here: a timer started since goes on, and the map layers are cleared
        // on the main thread.
        private void stop() {
            cancel();
            UiExecutor.post(() -> {
                if (refreshTimer == this) {
                    stopRefreshTimer();
                }
            });
        }
    }

    private class RouteLoadTask extends DriverHelper<AutoItem[]> {

        RouteLoadTask(ApiListener listener) {
            super(listener, AutoItem[].class);
            // Progress is shown when the request is built and hidden when its result arrives.
            setLoadingState(true);
        }

        @Override
        protected void onResult(AutoItem[] autos, ApiResponse response) {
            boolean showNoConnection = false;
            setLoadingState(false);

            if (!NavigatorFragment.this.isAdded() || mapHost == null) {
                return;
            }

            if (response.success && autos != null) {
                AutosLayer autosLayer = mapHost.getAutosLayer();
                if (autosLayer == null) {
                    return;
                }

                // The layer is rebuilt from scratch; a car with a null id or name, or with a
                // latitude or longitude of exactly 0.0, is skipped.
                autosLayer.clear();

                for (AutoItem auto : autos) {
                    if (auto == null || auto.id == null || auto.name == null || auto.latitude == 0.0 || auto.longitude == 0.0) {
                        continue;
                    }
                    AutoMarker item = new AutoMarker();
                    item.setAuto(auto);
                    autosLayer.addMarker(item);
                }
            } else {
                // A successful response with no car array is also shown as a connection error.
                showNoConnection = true;
            }

            NavigatorFragment.this.updateConnectionErrors(response, showNoConnection);
        }

        private void setLoadingState(boolean isLoading) {
            ProgressDisplay handler = (ProgressDisplay) NavigatorFragment.this.getActivity();
            if (handler != null) {
                handler.setProgressVisible(isLoading);
            }
        }
    }
}
