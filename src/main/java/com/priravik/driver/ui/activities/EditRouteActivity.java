/*
 * Lets the user edit the waypoints of the current order's route and send them to the server.
 * onCreate restores flags, builds a touch-enabled waypoint list, the save button and the
 * add-address row, then checks the "EDIT_ROUTE" memory-cache entry. If that entry is an empty
 * list, GetOrderHardway loads the route, and its route key becomes oldHardway, the baseline for
 * detecting unsaved changes. New or replaced waypoints arrive through onActivityResult. Saving
 * sends ReplaceHardwayEx with the adapter's route key; on success it removes the cache entry,
 * optionally opens CompleteOrderActivity and finishes. Going offline, discarding, or leaving
 * unchanged also removes the cache entry.
 */
package com.priravik.driver.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.R;
import com.priravik.driver.app.AppState;
import com.priravik.driver.app.RequestHost;
import com.priravik.driver.app.RequestResult;
import com.priravik.driver.app.ViewHelper;
import com.priravik.driver.common.analytics.Analytics;
import com.priravik.driver.common.analytics.AnalyticsEvent;
import com.priravik.driver.cache.memory.CacheEntry;
import com.priravik.driver.cache.memory.MemoryCache;
import com.priravik.driver.domain.network.http.requests.base.ActivityRequest;
import com.priravik.driver.domain.network.http.requests.base.BaseRequest;
import com.priravik.driver.feature.address.AddressSearchActivity;
import com.priravik.driver.feature.dialog.builder.AlertDialogBuilder;
import com.priravik.driver.feature.order.complete.CompleteOrderActivity;
import com.priravik.driver.presentation.adapters.WaypointAdapter;
import com.priravik.driver.presentation.listeners.ContentSource;
import com.priravik.driver.presentation.widgets.MessageHelper;
import com.priravik.driver.presentation.widgets.ToolbarController;
import com.priravik.driver.responses.WaypointResponse;
import com.priravik.driver.responses.UpdateExResponse;
import com.priravik.driver.util.touch.WaypointTouchCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import ru.priravik.tools.ViewUtils;

public class EditRouteActivity extends BaseActivity implements ContentSource {
    private WaypointAdapter adapter;
    private Button saveRouteButton;
    /**
     * Read from the intent or saved state. When true, a successful save opens
     * CompleteOrderActivity before this screen finishes.
     */
    private boolean canCompleteOrder = false;
    /**
     * Route key as last loaded from the server, compared with the adapter's current key on back
     * press. It stays null unless GetOrderHardway succeeds or a saved value is restored.
     */
    private String oldHardway = null;
    private TextView descriptionView = null;
    private LinearLayout addAddressContainer = null;
    private RecyclerView addressesList = null;
    /**
     * True on a fresh start. It is cleared by sendOpenEditEvent and carried through saved state,
     * so "pEdit" is logged once per screen rather than on every resume or recreation.
     */
    private boolean needSendOpenEvent = true;

    /**
     * Fetches the order's waypoints with the order id as "id". It shows progress before sending,
     * and on success fills the adapter and records the baseline route key.
     */
    private class OrderHardwayRequest extends BaseRequest<WaypointResponse[]> {
        private String orderId;

        OrderHardwayRequest(String orderId) {
            super("GetOrderHardway");
            this.orderId = orderId;
        }

        @Override
        public Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            params.put("id", this.orderId);
            return params;
        }

        @Override
        public boolean onPrepare() {
            EditRouteActivity.this.showProgress(true);
            return super.onPrepare();
        }

        @Override
        public void onResult(WaypointResponse[] waypointResponseArr, RequestResult requestResult) {
            // A result arriving after the activity is destroyed is dropped entirely.
            if (EditRouteActivity.this.destroyed) {
                return;
            }
            EditRouteActivity.this.showProgress(false);
            // A failed call, a null array or an empty array all show the error and close the
            // screen, since there is no route to edit.
            if (!requestResult.success || waypointResponseArr == null || waypointResponseArr.length == 0) {
                EditRouteActivity.this.showError(requestResult);
                EditRouteActivity.this.finish();
                return;
            }
            if (EditRouteActivity.this.adapter != null) {
                EditRouteActivity.this.adapter.setWaypoints(waypointResponseArr);
                EditRouteActivity editRouteActivity = EditRouteActivity.this;
                // Taken from the adapter after setWaypoints, so it has the same form as the key
                // that saveRoute sends and onBackPressed compares.
                editRouteActivity.oldHardway = editRouteActivity.adapter.getRouteKey();
            }
            ViewUtils.setVisible(EditRouteActivity.this.descriptionView, true);
        }
    }

    /**
     * Only a List value counts. An empty list triggers loading from the server, and a non-empty
     * list only shows the description. If the entry holds no List, neither branch runs.
     */
    private void checkEditRouteCache() {
        CacheEntry cacheEntry = MemoryCache.getInstance().get("EDIT_ROUTE");
        if (cacheEntry.isInstanceOf(List.class)) {
            List list = (List) cacheEntry.getValue();
            if (list.isEmpty()) {
                sendRequest(new OrderHardwayRequest(AppState.currentOrderId));
            } else {
                ViewUtils.setVisible(this.descriptionView, true);
            }
        }
    }

    /**
     * With a saved bundle, all three values are restored, and a missing open-event flag defaults
     * to false. On a fresh start only CAN_COMPLETE_ORDER is read from the intent, while oldHardway
     * stays null and needSendOpenEvent keeps its initial true.
     */
    private void restoreState(Bundle bundle) {
        if (bundle != null) {
            this.oldHardway = bundle.getString("old_hardway");
            this.canCompleteOrder = bundle.getBoolean("CAN_COMPLETE_ORDER", false);
            this.needSendOpenEvent = bundle.getBoolean("NEED_SEND_OPEN_ACTIVITY_EVENT", false);
            return;
        }
        this.canCompleteOrder = getIntent().getBooleanExtra("CAN_COMPLETE_ORDER", false);
    }

    /**
     * Sends the edited route key as "hardway" together with the order id as "id".
     */
    private class ReplaceHardwayRequest extends ActivityRequest {
        private String hardway;
        private String orderId;

        ReplaceHardwayRequest(RequestHost requestHost, String orderId, String hardway) {
            super(requestHost, "ReplaceHardwayEx", null, true);
            this.orderId = orderId;
            this.hardway = hardway;
        }

        @Override
        public Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            params.put("id", this.orderId);
            params.put("hardway", this.hardway);
            return params;
        }

        @Override
        public boolean onPrepare() {
            EditRouteActivity.this.showProgress(true);
            return super.onPrepare();
        }

        @Override
        public void onResult(String str, RequestResult requestResult) {
            if (EditRouteActivity.this.destroyed) {
                return;
            }
            // On failure the activity stays open with the edits in place, so the user can save
            // again.
            super.onResult(str, requestResult);
            EditRouteActivity.this.showProgress(false);
            if (requestResult.success) {
                // Drops the cached edit list once the server has accepted the route.
                MemoryCache.getInstance().remove("EDIT_ROUTE");
                if (EditRouteActivity.this.canCompleteOrder) {
                    CompleteOrderActivity.start(EditRouteActivity.this);
                }
                EditRouteActivity.this.finish();
            }
        }
    }

    /**
     * Shared by the save button and the discard dialog's Yes button. A null or empty route key
     * shows a message asking for a source and destination instead of sending.
     */
    private void saveRoute() {
        String routeKey = this.adapter.getRouteKey();
        if (TextUtils.isEmpty(routeKey)) {
            MessageHelper.show(this, R.string.SpecifySourcePointAndDestination, false);
        } else {
            sendRequest(new ReplaceHardwayRequest(this, AppState.currentOrderId, routeKey));
        }
    }

    /**
     * Logs "pEdit" with the number of addresses in the cached current order that have both
     * streetName and house. For example, addresses [complete, null, street only] give marks = 1.
     * The flag is cleared before counting, so a second call logs nothing.
     */
    private void sendOpenEditEvent() {
        if (!this.needSendOpenEvent) {
            return;
        }
        int marks = 0;
        this.needSendOpenEvent = false;
        CacheEntry cacheEntry = MemoryCache.getInstance().get("CURRENT_ORDER");
        if (cacheEntry.isInstanceOf(UpdateExResponse.OrderInfo.class)) {
            UpdateExResponse.OrderInfo order = (UpdateExResponse.OrderInfo) cacheEntry.getValue();
            if (order != null) {
                UpdateExResponse.Details route = order.details;
                if (route != null && route.addresses != null) {
                    for (int index = 0; index < route.addresses.length; index++) {
                        if (route.addresses[index] != null && route.addresses[index].streetName != null && route.addresses[index].house != null) {
                            marks++;
                        }
                    }
                }
            }
        }
        Analytics.getInstance().logEvent("pEdit", AnalyticsEvent.of("marks", marks));
    }

    /**
     * Same-task launch with canCompleteOrder false, so a save only finishes this screen.
     */
    public static void start(Context context) {
        launch(context, false, false);
    }

    public static void startNewTask(Context context, boolean canCompleteOrder) {
        launch(context, true, canCompleteOrder);
    }

    /**
     * newTask adds the new-task flag, which Android requires when context is not an Activity.
     */
    public static void launch(Context context, boolean newTask, boolean canCompleteOrder) {
        Intent intent = new Intent(context, EditRouteActivity.class).putExtra("CAN_COMPLETE_ORDER", canCompleteOrder);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Position -1 means a new waypoint, which is appended and logged as "sAddMark". Any other
     * position replaces the waypoint there and is logged as "sMark".
     */
    private void applyWaypointChange(WaypointResponse waypointResponse, int position) {
        if (position == -1) {
            Analytics.getInstance().logEvent("sAddMark");
            this.adapter.addWaypoint(waypointResponse);
            return;
        }
        Analytics.getInstance().logEvent("sMark");
        this.adapter.replaceWaypoint(position, waypointResponse);
    }

    /**
     * While still online nothing happens. Otherwise the cached edits are dropped and the screen
     * closes.
     */
    @Override
    public void onDriverStateChanged(RequestResult requestResult) {
        if (AppState.online) {
            return;
        }
        MemoryCache.getInstance().remove("EDIT_ROUTE");
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing "extra_position" falls back to -1, so the result is then treated as an
        // addition.
        if (requestCode == AddressSearchActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            // A missing "extra_position" falls back to -1, so the result is then treated as an
            // addition.
            applyWaypointChange((WaypointResponse) data.getParcelableExtra("extra_waypoint"), data.getIntExtra("extra_position", -1));
        }
        if (requestCode == WaypointAdapter.REQUEST_POINT && resultCode == RESULT_OK) {
            // Results from the adapter's point picker are converted with
            // WaypointAdapter.toWaypoint. Their position comes from "point", with the same -1
            // rule.
            applyWaypointChange(WaypointAdapter.toWaypoint((com.priravik.driver.model.BindingItem) data.getParcelableExtra("result")), data.getIntExtra("point", -1));
        }
    }

    @Override
    public void onBackPressed() {
        WaypointAdapter waypointAdapter = this.adapter;
        if (waypointAdapter == null) {
            return;
        }
        // Unsaved changes open the discard dialog. That covers no baseline with a non-null current
        // key, or a baseline that differs from the current key. For example, a baseline "A" and a
        // current "A" exit, while a current "B" asks. With no adapter, back is ignored.
        if (this.oldHardway == null && waypointAdapter.getRouteKey() != null) {
            showDiscardDialog();
            return;
        }
        String str = this.oldHardway;
        if (str != null && !str.equals(this.adapter.getRouteKey())) {
            showDiscardDialog();
            return;
        }
        MemoryCache.getInstance().remove("EDIT_ROUTE");
        super.onBackPressed();
    }

    /**
     * Yes runs saveRoute, which leaves only after a successful save. No drops the cache entry and
     * calls super.onBackPressed directly, bypassing this class's override so the dialog is not
     * shown again.
     */
    private void showDiscardDialog() {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
        alertDialogBuilder.setTitle(R.string.WarningExcl);
        alertDialogBuilder.setMessage(R.string.RouteChanged);
        alertDialogBuilder.setPositiveButton(R.string.Yes);
        alertDialogBuilder.setOnPositiveClick(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                EditRouteActivity.this.saveRoute();
                return null;
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.No);
        alertDialogBuilder.setOnNegativeClick(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                MemoryCache.getInstance().remove("EDIT_ROUTE");
                EditRouteActivity.super.onBackPressed();
                return null;
            }
        });
        alertDialogBuilder.setViewEvent("wSaveEdit");
        alertDialogBuilder.setPositiveEvent("bSaveEditOk");
        alertDialogBuilder.setNegativeEvent("bSeveEditNo");
        alertDialogBuilder.show();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentLayout(R.layout.edit_route_activity_layout);
        // isReady is checked after setContentLayout. If the layout isn't ready, the screen closes
        // before any view lookup.
        if (!this.isReady) {
            finish();
            return;
        }
        restoreState(bundle);
        setupRecycler();
        setupSaveButton();
        setupAddAddress();
        // Runs last because a server result writes into the adapter and descriptionView that
        // setupRecycler creates.
        checkEditRouteCache();
    }

    private void setupSaveButton() {
        Button button = (Button) findViewById(R.id.saveRouteButton);
        this.saveRouteButton = button;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts cached waypoints whose latitude and longitude are both non-null, then
                // logs "sSaveEdit" before saving. For example, a list of three with one missing
                // latitude gives 2. The entries are cast to WaypointResponse.
                int marks = 0;
                CacheEntry cacheEntry = MemoryCache.getInstance().get("EDIT_ROUTE");
                if (cacheEntry.isInstanceOf(List.class)) {
                    List list = (List) cacheEntry.getValue();
                    for (int index = 0; index < list.size(); index++) {
                        if (list.get(index) != null && ((WaypointResponse) list.get(index)).latitude != null && ((WaypointResponse) list.get(index)).longitude != null) {
                            marks++;
                        }
                    }
                }
                Analytics.getInstance().logEvent("sSaveEdit", AnalyticsEvent.of("marks", marks));
                EditRouteActivity.this.saveRoute();
            }
        });
    }

    private void setupAddAddress() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.addAddressContainer);
        this.addAddressContainer = linearLayout;
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().logEvent("bAddMark");
                // The chosen address comes back through onActivityResult as a new waypoint.
                AddressSearchActivity.startForResult(EditRouteActivity.this);
            }
        });
        ViewHelper.setVisible(true, (TextView) this.addAddressContainer.findViewById(R.id.addAddressContainerLabel));
    }

    private void setupRecycler() {
        TextView textView = (TextView) findViewById(R.id.descriptionView);
        this.descriptionView = textView;
        ViewHelper.setVisible(true, textView);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.addressesList);
        this.addressesList = recyclerView;
        recyclerView.setNestedScrollingEnabled(false);
        // A grid with span count 1, so the rows form a single column. Nested scrolling is turned
        // off on the list just above.
        this.addressesList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        WaypointAdapter waypointAdapter = new WaypointAdapter(this);
        this.adapter = waypointAdapter;
        this.addressesList.setAdapter(waypointAdapter);
        // Routes touch gestures on the rows through WaypointTouchCallback to the adapter.
        WaypointTouchCallback waypointTouchCallback = new WaypointTouchCallback(this.adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(waypointTouchCallback);
        itemTouchHelper.attachToRecyclerView(this.addressesList);
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // Mirrors the isReady guard in onCreate, so a screen that is about to finish gets no
        // title.
        if (!this.isReady) {
            return;
        }
        ToolbarController toolbarController = this.toolbarHelper;
        if (toolbarController != null) {
            toolbarController.setTitle(R.string.EditRouteActivityTitle);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Going offline while away from the screen closes it on return and drops the cached edits,
        // before any open event is logged.
        if (!AppState.online) {
            MemoryCache.getInstance().remove("EDIT_ROUTE");
            finish();
            return;
        }
        sendOpenEditEvent();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // oldHardway is saved only once the adapter exists. The two flags are always saved.
        if (this.adapter != null) {
            bundle.putString("old_hardway", this.oldHardway);
        }
        bundle.putBoolean("CAN_COMPLETE_ORDER", this.canCompleteOrder);
        bundle.putBoolean("NEED_SEND_OPEN_ACTIVITY_EVENT", this.needSendOpenEvent);
    }
}
