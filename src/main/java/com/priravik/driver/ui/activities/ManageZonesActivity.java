/*
 * Lets the driver reorder a zones list or an orders list and save that order on the device, and
 * for zone lists also send a filter of selected zone names to the server. onCreate fills the
 * baseline list and two working copies, one for a list view and one for a grid view, either from
 * AppState or from the saved instance state; it then attaches a ZoneListAdapter to each view. The
 * boolean resource zones_orders_grid decides which of the two views is shown. updateFilterState
 * drives the filter checkbox and loads the server-side name set once through ZonesLoader. The save
 * button writes each copy's order to SharedPreferences and to an AppState cache.
 */
package com.priravik.driver.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.markupartist.android.widget.ActionBar.Action;
import com.priravik.driver.R;
import com.priravik.driver.app.ApiResult;
import com.priravik.driver.app.AppConfig;
import com.priravik.driver.app.AppState;
import com.priravik.driver.app.ConfirmDialog;
import com.priravik.driver.app.ProfileHelper;
import com.priravik.driver.app.ViewUtils;
import com.priravik.driver.model.ServerResponse;
import com.priravik.driver.model.Zone;
import com.priravik.driver.network.ApiRequest;
import com.priravik.driver.ui.adapters.ZoneListAdapter;
import com.priravik.driver.ui.dialogs.DialogHelper;
import com.priravik.driver.ui.dialogs.Toaster;
import com.priravik.driver.util.ZoneStorage;
import com.priravik.driver.util.drag.ZoneDragListener;
import com.priravik.driver.widgets.PriravikActionBar;

import async.ui.main.UiExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Both views hold their own ordering of the same zones. The filter set is shared by both adapters,
 * so a name picked in either view is seen by the other.
 */
public class ManageZonesActivity extends BaseActivity {

    private ListView listView;
    private GridView gridView;
    private View gridSplitter;
    private Button saveButton;

    /**
     * True means the adapters are told to block edits; it is saved as "lock_zones" so a restore
     * keeps it.
     */
    private boolean locked;
    /**
     * Null for the zones screen and "orders" for the orders screen; every branch between the two
     * compares against the literal "orders".
     */
    private String listType;

    /**
     * Baseline order as loaded from AppState. Save compares both working copies against it to
     * decide whether a stored order should be dropped.
     */
    private final List<Zone> originalList = new ArrayList<>(0);
    /**
     * Order shown in the list view; its adapter, storage load and cache all use slot 1.
     */
    private final List<Zone> dataList = new ArrayList<>(0);
    /**
     * Order shown in the grid view; its adapter, storage load, cache slot and preference key
     * suffix all use cityCode.
     */
    private final List<Zone> dataGridList = new ArrayList<>(0);
    /**
     * Names selected for the server-side filter. The same Set instance is handed to both adapters,
     * so it is cleared and refilled in place rather than replaced.
     */
    private final Set<String> filterSet = new HashSet<>(0);

    private ZoneListAdapter<ManageZonesActivity> listAdapter;
    private ZoneListAdapter<ManageZonesActivity> gridAdapter;

    private CheckBox filterBox;
    private TextView filterDesc;

    /**
     * Set before the first ZonesLoader request is sent, so the names are requested at most once
     * per instance, even when that request fails.
     */
    private boolean zonesLoaded;

    /**
     * Token for delayed re-enables: each scheduling and onDestroy increment it, so any earlier
     * pending runnable sees a mismatch and does nothing.
     */
    private int requestId = 1;

    /**
     * Read from the "cityid" preference on a fresh start or from the bundle on restore; when
     * non-empty it is the first entry of every saved order.
     */
    private String cityId;
    /**
     * Comes from getMode() and serves as the grid's slot number, the way 1 serves the list.
     */
    private int cityCode;

    /**
     * Returns null when the checkbox does not exist (orders screen) or is unchecked, so the save
     * request sends a filter only while the driver has it switched on.
     */
    private String[] getFilters()
    {
        final String[] filter;

        final CheckBox checkBox = filterBox;
        if (checkBox != null && checkBox.isChecked()) {
            final Set<String> filters = filterSet;
            // Copies the set into a new array, so later changes to filterSet do not alter what was
            // passed to the request.
            filter = filters.toArray(new String[filters.size()]);
        }
        else {
            filter = null;
        }

        return filter;
    }



    /**
     * Filtering is offered only while AppState.status is EMPTY, PAUSED or CHANGE_ZONE; a null or
     * any other status returns false.
     */
    private static boolean isFilterAvailable() {
        final String status = AppState.status;
        return "EMPTY".equals(status) || "PAUSED".equals(status) || "CHANGE_ZONE".equals(status);
    }

    private void enableAfterDelay(final View view)
    {
        // only the most recently scheduled re-enable is applied
        final int id = ++requestId;
        ((UiExecutor) null).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (id == requestId) {
                    view.setEnabled(true);
                }
            }
        }, 1000);
    }

    /**
     * Inserts at position 0 an action whose icon shows the opposite of the current lock state; a
     * tap flips locked and pushes the new value to both adapters.
     */
    private void setupLockAction(final PriravikActionBar actionBar)
    {
        actionBar.insertAction(new Action() {
            @Override
            public int getDrawable() {
                return locked ? R.drawable.ic_action_unlock : R.drawable.ic_action_lock;
            }

            @Override
            public void performAction(View view) {
                // Equivalent to value = !locked.
                boolean value = false;

                if (!locked)
                    value = true;

                locked = value;
                actionBar.setIconStatus(0);
                // Inserts the action again so that the icon drawable is read against the new
                // locked value.
                setupLockAction(actionBar);
                if (listAdapter != null)
                    listAdapter.setLocked(value);
                if (gridAdapter != null)
                    gridAdapter.setLocked(value);
            }
        }, 0);
    }

    /**
     * Appends to the given list rather than replacing it; a missing key, an empty array or
     * non-Zone entries add nothing, so a list saved while empty comes back empty.
     */
    private static void restoreList(final Bundle savedState, final String key, final List<Zone> list)
    {
        final Parcelable[] tmp = savedState.getParcelableArray(key);
        if (tmp != null && tmp.length > 0)
            for (int i=0; i < tmp.length; i++)
                if (tmp[i] instanceof Zone)
                    list.add((Zone) tmp[i]);
    }

    /**
     * Puts both adapters into loading state; either adapter may be null before onCreate builds
     * them or after onDestroy clears them.
     */
    @Override
    public void showLoading()
    {
        final ZoneListAdapter<ManageZonesActivity> listAdapter = this.listAdapter;
        if (listAdapter != null)
            listAdapter.setLoading(true);
        final ZoneListAdapter<ManageZonesActivity> gridAdapter = this.gridAdapter;
        if (gridAdapter != null)
            gridAdapter.setLoading(true);
    }

    @Override
    public void hideLoading()
    {
        final ZoneListAdapter<ManageZonesActivity> listAdapter = this.listAdapter;
        if (listAdapter != null)
            listAdapter.setLoading(false);
        final ZoneListAdapter<ManageZonesActivity> gridAdapter = this.gridAdapter;
        if (gridAdapter != null)
            gridAdapter.setLoading(false);
    }

    /**
     * The grid flag can change with configuration, for example orientation, so visibility is
     * switched between the two views and both adapters redraw.
     */
    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);

        boolean grid = false;
        try {
            // Any failure reading the resource leaves grid false, which keeps the plain list view.
            grid = getResources().getBoolean(R.bool.zones_orders_grid);
        } catch (Throwable ignored) {}
        final ListView listView = this.listView;
        if (listView != null)
            listView.setVisibility(grid ? View.GONE : View.VISIBLE);
        final GridView gridView = this.gridView;
        if (gridView != null)
            gridView.setVisibility(grid ? View.VISIBLE : View.GONE);
        final View gridSplitter = this.gridSplitter;
        if (gridSplitter != null)
            gridSplitter.setVisibility(grid ? View.VISIBLE : View.GONE);

        final ZoneListAdapter<ManageZonesActivity> listAdapter = this.listAdapter;
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
        final ZoneListAdapter<ManageZonesActivity> gridAdapter = this.gridAdapter;
        if (gridAdapter != null)
            gridAdapter.notifyDataSetChanged();

        final TextView filterDesc = this.filterDesc;
        if (filterDesc != null) {
            // In grid mode the description is left-aligned beside the grid; in list mode it is
            // centered. Both keep vertical centering.
            final int gravity = (grid ? Gravity.LEFT : Gravity.CENTER) | Gravity.CENTER_VERTICAL;
            filterDesc.setGravity(gravity);
        }
    }

    @Override
    protected void onCreate(final Bundle savedState) {
        super.onCreate(savedState);

        // The mode value becomes the grid's slot for storage and caching throughout this class.
        final int cityCode = getMode();
        this.cityCode = cityCode;

        final boolean filterAvailable = isFilterAvailable();

        String type = null;
        boolean locked = false;

        // On a fresh start, the zones screen (type null) begins locked whenever filtering is
        // available; the orders screen always begins unlocked. On a restore, both values come from
        // the bundle as saved.
        if (savedState == null) {
            final Intent intent = getIntent();
            if (intent != null) {
                type = intent.getStringExtra("type");
            }

            if (type == null)
                locked = filterAvailable;
        }
        else {
            type = savedState.getString("type");
            locked = savedState.getBoolean("lock_zones");
        }
        listType = type;
        this.locked = locked;

        setContentLayout(R.layout.manage_zones);

        // viewReady is checked again in onPostCreate; when the layout did not become ready, no
        // view, adapter or listener is set up at all.
        if (!viewReady)
            return;

        final ListView listView = this.listView;
        if (listView != null)
            listView.setAdapter(new ArrayAdapter(this, 0));
        final GridView gridView = this.gridView;
        if (gridView != null)
            gridView.setAdapter(new ArrayAdapter(this, 0));

        final ListView _listView = (ListView) findViewById(R.id.listview);
        final GridView _gridView = (GridView) findViewById(R.id.gridview);
        this.listView = _listView;
        this.gridView = _gridView;

        final List<Zone> dataList = this.dataList;
        final List<Zone> dataGridList = this.dataGridList;
        final Set<String> filterSet = this.filterSet;
        // The list adapter gets slot 1 and drag off; the grid adapter gets cityCode and a drag
        // flag taken from AppConfig.dragAllowed, where any non-zero value turns it on.
        final ZoneListAdapter<ManageZonesActivity> listAdapter = new ZoneListAdapter<ManageZonesActivity>(this, dataList, filterSet, 1, false);
        final ZoneListAdapter<ManageZonesActivity> gridAdapter = new ZoneListAdapter<ManageZonesActivity>(this, dataGridList, filterSet, cityCode, AppConfig.dragAllowed != 0);
        this.listAdapter = listAdapter;
        this.gridAdapter = gridAdapter;

        // View drag listeners exist only from Honeycomb on, so earlier platform versions get no
        // drag handling on either view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            _listView.setOnDragListener(new ZoneDragListener(listAdapter, ZoneListAdapter.DRAG_MODE, true, false));
            _gridView.setOnDragListener(new ZoneDragListener(gridAdapter, ZoneListAdapter.DRAG_MODE, true, false));
        }

        // Only the zones screen applies the lock to the adapters; the orders screen keeps the
        // adapters' own default.
        if (type == null) {
            listAdapter.setLocked(locked);
            gridAdapter.setLocked(locked);
        }

        final View gridSplitter = findViewById(R.id.grid_splitter);
        this.gridSplitter = gridSplitter;

        final String listTypeValue = type;
        ((UiExecutor) null).execute(new Runnable() {
            @Override
            public void run() {
                final List<Zone> dataList = ManageZonesActivity.this.dataList;
                final List<Zone> dataGridList = ManageZonesActivity.this.dataGridList;
                final List<Zone> originalList = ManageZonesActivity.this.originalList;
                final Set<String> filterSet = ManageZonesActivity.this.filterSet;

                // Every collection is cleared first, so running this again never doubles the data.
                cityId = null;

                dataList.clear();
                dataGridList.clear();
                originalList.clear();
                filterSet.clear();

                // A fresh start copies the live AppState list into the baseline and then into both
                // working copies. A restore instead takes all three lists, the filter set and
                // cityId from the bundle, without reading AppState.
                if (savedState == null) {
                    if ("orders".equals(listTypeValue)) {
                        AppState.orderList.loadInto(originalList);
                    }
                    else {
                        AppState.zoneList.loadInto(originalList);
                    }

                    // Nothing to arrange: a toast is shown and the screen closes before any copy
                    // is made or any adapter is attached.
                    if (originalList.isEmpty()) {
                        Toaster.show(ManageZonesActivity.this, R.string.ListIsEmpty, false);
                        finish();
                        return;
                    }

                    dataList.addAll(originalList);
                    dataGridList.addAll(originalList);

                    final SharedPreferences prefs = ManageZonesActivity.this.getPrefs();
                    cityId = prefs.getString("cityid", null);

                    // Each copy is passed to ZoneStorage with its own slot, 1 for the list and
                    // cityCode for the grid. These are the same numbers the save button uses for
                    // the cache slots and the key suffix.
                    ZoneStorage.load(listTypeValue, dataList, cityId, 1);
                    ZoneStorage.load(listTypeValue, dataGridList, cityId, cityCode);
                }
                else {
                    final String[] filter = savedState.getStringArray("filter");
                    if (filter != null && filter.length > 0)
                        Collections.addAll(filterSet, filter);

                    restoreList(savedState, "original", originalList);
                    restoreList(savedState, "data", dataList);
                    restoreList(savedState, "dataGrid", dataGridList);

                    cityId = savedState.getString("cityid");
                }

                ((UiExecutor) null).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The adapters are attached 100 ms later and only if the activity has not
                        // been destroyed in between.
                        if (!destroyed) {
                            final ListView listView = ManageZonesActivity.this.listView;
                            if (listView != null && listAdapter != null)
                                listView.setAdapter(listAdapter);
                            final GridView gridView = ManageZonesActivity.this.gridView;
                            if (gridView != null && gridAdapter != null)
                                gridView.setAdapter(gridAdapter);
                        }
                    }
                }, 100);
            }
        });

        Resources res = getResources();

        boolean grid = false;
        try {
            grid = res.getBoolean(R.bool.zones_orders_grid);
        } catch (Throwable ignored) {}

        if (grid) {
            _listView.setVisibility(View.GONE);
            _gridView.setVisibility(View.VISIBLE);
            gridSplitter.setVisibility(View.VISIBLE);
        }
        else {
            _listView.setVisibility(View.VISIBLE);
            _gridView.setVisibility(View.GONE);
            gridSplitter.setVisibility(View.GONE);
        }

        // The orders screen has no filter, so both filter views are hidden and their fields stay
        // null; getFilters and updateFilterState treat null as no filter.
        if ("orders".equals(type)) {
            findViewById(R.id.filter).setVisibility(View.GONE);
            findViewById(R.id.filter_desc).setVisibility(View.GONE);
        }
        else {
            final CheckBox filterBox = (CheckBox) findViewById(R.id.filter);
            final TextView filterDesc = (TextView) findViewById(R.id.filter_desc);
            this.filterBox = filterBox;
            this.filterDesc = filterDesc;

            // Checking or unchecking the box only toggles filter display in both adapters; the
            // selected names in filterSet are kept.
            filterBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    final ZoneListAdapter<ManageZonesActivity> listAdapter = ManageZonesActivity.this.listAdapter;
                    if (listAdapter != null)
                        listAdapter.setFilterActive(checked);
                    final ZoneListAdapter<ManageZonesActivity> gridAdapter = ManageZonesActivity.this.gridAdapter;
                    if (gridAdapter != null)
                        gridAdapter.setFilterActive(checked);
                }
            });
            // INVISIBLE rather than GONE keeps the layout space, so the box and the description
            // can swap places without the rows shifting.
            filterBox.setVisibility(filterAvailable ? View.VISIBLE : View.INVISIBLE);

            final int id;
            // The IN_HOME status picks the first format; every other status picks the second. Each
            // format gets the DestinationWhitelist string as its argument.
            if ("IN_HOME".equals(AppState.status)) {
                id = R.string.DestinationWhitelistDescFmt1;
            }
            else {
                id = R.string.DestinationWhitelistDescFmt2;
            }
            filterDesc.setText(res.getString(id, res.getString(R.string.DestinationWhitelist)));
            // The description is the opposite of the checkbox: shown only while filtering is
            // unavailable.
            filterDesc.setVisibility(filterAvailable ? View.INVISIBLE : View.VISIBLE);

            final int gravity = (grid ? Gravity.LEFT : Gravity.CENTER) | Gravity.CENTER_VERTICAL;
            filterDesc.setGravity(gravity);

            ViewUtils.setEnabled(true, new TextView[]{filterBox});
            ViewUtils.setVisible(false, true, new TextView[]{filterDesc});
        }

        final Button saveButton = (Button) findViewById(R.id.save);
        this.saveButton = saveButton;

        saveButton.setOnClickListener(new SaveClickListener(saveButton));
        ViewUtils.setupButtons(new TextView[]{saveButton});
    }

    /**
     * Views and adapters are dropped so late callbacks find nulls. Bumping requestId cancels any
     * pending re-enable of the save button.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        listView = null;
        gridView = null;
        gridSplitter = null;

        listAdapter = null;
        gridAdapter = null;

        ++requestId;
    }

    @Override
    protected void onPostCreate(Bundle savedState)
    {
        super.onPostCreate(savedState);

        if (!viewReady)
            return;

        // The title depends only on listType: OrdersLists for "orders" and ZonesList otherwise.
        setTitle("orders".equals(listType) ? R.string.OrdersLists : R.string.ZonesList);

        final PriravikActionBar actionBar = this.actionBar;
        if (actionBar != null) {
            // The lock toggle appears only on the zones screen, which matches onCreate applying
            // the lock only when type is null.
            if (listType == null) {
                setupLockAction(this.actionBar);
            }

            // The reset action asks for confirmation. It then reloads from AppState only the copy
            // for the view currently shown, leaving the hidden copy and the baseline as they were.
            actionBar.addAction(new Action() {
                @Override
                public int getDrawable() {
                    return R.drawable.ic_action_reset;
                }

                @Override
                public void performAction(View view) {
                    dismissPopups();

                    ConfirmDialog dialog = new ConfirmDialog(ManageZonesActivity.this, 0, R.string.RestoreOrderQst, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            final ManageZonesActivity host = ManageZonesActivity.this;

                            // The grid flag is read again on confirm, because the configuration
                            // may have changed since the screen was built.
                            boolean grid = false;

                            try {
                                grid = host.getResources().getBoolean(R.bool.zones_orders_grid);
                            } catch (Throwable ignored) {}

                            final List<Zone> list;
                            if (grid)
                                list = host.dataGridList;
                            else
                                list = host.dataList;

                            list.clear();
                            if ("orders".equals(host.listType)) {
                                AppState.orderList.loadInto(list);
                            } else {
                                AppState.zoneList.loadInto(list);
                            }

                            if (grid) {
                                final ZoneListAdapter<ManageZonesActivity> adapter = host.gridAdapter;
                                if (adapter != null) {
                                    // A new adapter is built from the old one and the reloaded
                                    // list, then set on the view. The drag listener is set again
                                    // with it, since the old listener still points at the old
                                    // adapter.
                                    final ZoneListAdapter<ManageZonesActivity> newAdapter = new ZoneListAdapter<ManageZonesActivity>(adapter, list);
                                    host.gridAdapter = newAdapter;

                                    final GridView gridView = host.gridView;
                                    if (gridView != null) {
                                        gridView.setAdapter(newAdapter);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                            gridView.setOnDragListener(new ZoneDragListener(newAdapter, ZoneListAdapter.DRAG_MODE, true, false));
                                    }
                                }
                            }
                            else {
                                if (host.listAdapter != null) {
                                    final ZoneListAdapter<ManageZonesActivity> newAdapter = new ZoneListAdapter<ManageZonesActivity>(host.listAdapter, list);
                                    host.listAdapter = newAdapter;

                                    final ListView listView = host.listView;
                                    if (listView != null) {
                                        listView.setAdapter(newAdapter);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                            listView.setOnDragListener(new ZoneDragListener(newAdapter, ZoneListAdapter.DRAG_MODE, true, false));
                                    }
                                }
                            }

                            host.reload();
                        }
                    }, ManageZonesActivity.this.new DialogCancelListener());

                    try {
                        final AlertDialog tmp = dialog.create();
                        // When create() returns null, no confirmation is shown and reload runs
                        // straight away, but without the list reset that the confirm branch
                        // performs.
                        if (tmp == null) {
                            reload();
                        }
                        else {
                            DialogHelper.showDialog(tmp);
                            activeDialog = tmp;
                        }
                    } catch (ConfirmDialog.ConfirmDialogException ignored) {}
                }
            });
        }
    }

    /**
     * Empty collections are not written. restoreList turns a missing key into an empty list, so
     * the result after a restore is the same.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        final Set<String> filterSet = this.filterSet;
        if (!filterSet.isEmpty()) {
            outState.putStringArray("filter", filterSet.toArray(new String[filterSet.size()]));
        }

        final List<Zone> originalList = this.originalList;
        if (!originalList.isEmpty()) {
            outState.putParcelableArray("original", originalList.toArray(new Zone[originalList.size()]));
        }

        final List<Zone> dataList = this.dataList;
        if (!dataList.isEmpty()) {
            outState.putParcelableArray("data", dataList.toArray(new Zone[dataList.size()]));
        }

        final List<Zone> dataGridList = this.dataGridList;
        if (!dataGridList.isEmpty()) {
            outState.putParcelableArray("dataGrid", dataGridList.toArray(new Zone[dataGridList.size()]));
        }

        outState.putString("type", listType);
        outState.putBoolean("lock_zones", locked);
        outState.putString("cityid", cityId);
    }

    @Override
    public void updateFilterState() {
        super.updateFilterState();

        final CheckBox filterBox = this.filterBox;
        final TextView filterDesc = this.filterDesc;

        // While filtering is available, the first call starts the name request and shows busy;
        // later calls push the checkbox state to both adapters and make the rows selectable.
        if (isFilterAvailable()) {
            boolean checked = false;

            if (filterBox != null) {
                filterBox.setEnabled(true);
                filterBox.setVisibility(View.VISIBLE);
                checked = filterBox.isChecked();
            }
            if (filterDesc != null) {
                filterDesc.setVisibility(View.INVISIBLE);
            }

            if (zonesLoaded) {
                final ZoneListAdapter<ManageZonesActivity> listAdapter = this.listAdapter;
                if (listAdapter != null) {
                    listAdapter.setFilterActive(checked);
                    listAdapter.setSelectable(true);
                }
                final ZoneListAdapter<ManageZonesActivity> gridAdapter = this.gridAdapter;
                if (gridAdapter != null) {
                    gridAdapter.setFilterActive(checked);
                    gridAdapter.setSelectable(true);
                }
            }
            else {
                // Set before the request goes out, so a repeated call while it is in flight does
                // not send a second one.
                zonesLoaded = true;

                setBusy(true);
                new ZonesLoader().load();
            }
        }
        else {
            // When filtering becomes unavailable, the box is hidden and disabled and both adapters
            // stop filtering, but filterSet and the checkbox state are kept for when it becomes
            // available again.
            if (filterBox != null) {
                filterBox.setEnabled(false);
                filterBox.setVisibility(View.INVISIBLE);
            }
            if (filterDesc != null) {
                filterDesc.setVisibility(View.VISIBLE);
            }

            final ZoneListAdapter<ManageZonesActivity> listAdapter = this.listAdapter;
            if (listAdapter != null) {
                listAdapter.setFilterActive(false);
            }
            final ZoneListAdapter<ManageZonesActivity> gridAdapter = this.gridAdapter;
            if (gridAdapter != null) {
                gridAdapter.setFilterActive(false);
            }
        }
    }

    /**
     * Handles the save button: it may send the filter to the server, then writes both view orders
     * locally and reports whether anything changed.
     */
    private class SaveClickListener implements View.OnClickListener {
        private final View button;

        private SaveClickListener(final View button) {
            this.button = button;
        }

        @Override
        public void onClick(View view) {
            final ManageZonesActivity host = ManageZonesActivity.this;
            final String cityId = host.cityId;
            final boolean noCity = TextUtils.isEmpty(cityId);
            // The button stays disabled until enableAfterDelay fires. In the request branch, that
            // happens only after the response arrives.
            button.setEnabled(false);

            final boolean orders = "orders".equals(host.listType);
            boolean enableNow = true;

            // The server request is made only on the zones screen and only while filtering is
            // available; otherwise the button is simply re-enabled one second later.
            if (orders || !isFilterAvailable()) {
                host.enableAfterDelay(button);
            }
            else {
                enableNow = false;

                host.setBusy(true);

                final ApiRequest<ServerResponse> saveRequest = new ApiRequest<ServerResponse>(host, ServerResponse.class) {
                    @Override
                    protected void onResponse(final ServerResponse resp, final ApiResult result) {
                        final ManageZonesActivity host = ManageZonesActivity.this;
                        // A response that arrives after destruction is dropped without touching
                        // views or the busy state.
                        if (host.destroyed)
                            return;

                        host.unregister(this);
                        host.setBusy(false);
                        host.enableAfterDelay(button);

                        if (result.success && resp != null) {
                            // On success the server's message is shown, with ServerFaultText as
                            // the fallback when the message is empty.
                            final String msg = TextUtils.isEmpty(resp.message) ? host.getString(R.string.ServerFaultText) : resp.message;
                            Toaster.showText(host, msg, false);
                        }
                        else {
                            handleError(result);
                        }

                        final ProfileHelper profileHelper = host.profileHelper;
                        if (profileHelper != null) {
                            profileHelper.hide();
                        }
                    }
                };
                host.register(saveRequest);
                saveRequest.send(ManageZonesActivity.this.getFilters());
            }

            final SharedPreferences prefs = ManageZonesActivity.this.getPrefs();

            // The list order is stored under "zones_order" or "orders_order"; the grid order uses
            // the same key with cityCode appended, for example "zones_order3" when cityCode is 3.
            final String key;
            if (orders) {
                key = "orders_order";
            }
            else {
                key = "zones_order";
            }

            SparseArray cache;
            if (orders) {
                cache = AppState.ordersCache;
            }
            else {
                cache = AppState.zonesCache;
            }

            // Turns true when a stored order is removed or rewritten in either block below. It
            // decides between the saved toast with RESULT_OK and the unchanged toast.
            boolean saveRequired = false;

            // A single-pass loop, so break can skip the writing step once the list order matches
            // the baseline.
            do {
                final List<Zone> dataList = host.dataList;
                final List<Zone> originalList = host.originalList;

                // An empty list or one equal to the baseline means no custom order. The stored key
                // and cache slot 1 are removed if present, which still counts as a change.
                if (dataList.isEmpty() || dataList.equals(originalList)) {
                    if (prefs.contains(key)) {
                        saveRequired = true;

                        if (cache != null)
                            cache.remove(1);
                        prefs.edit().remove(key).commit();
                    }
                    break;
                }

                final List<String> cacheList = new ArrayList<String>(dataList.size() + 1);
                final StringBuilder sb = new StringBuilder();

                // Format example: with cityId "7" and zones A and B the stored string is "7\nA\nB"
                // and the cache array is {"7","A","B"}. With an empty cityId they are "A\nB" and
                // {"A","B"}.
                if (!noCity) {
                    sb.append(cityId);
                    cacheList.add(cityId);
                }

                for (final Zone z : dataList) {
                    // Null zones and zones with empty names are skipped, so they appear in neither
                    // the string nor the cache array.
                    if (z == null)
                        continue;
                    final String s = z.name;
                    if (TextUtils.isEmpty(s))
                        continue;

                    if (sb.length() > 0)
                        sb.append('\n');
                    sb.append(s);

                    cacheList.add(s);
                }

                final String saveKey = sb.toString();

                // The preference is written only when the string differs from the stored one,
                // where a missing key reads as ""; an identical order therefore leaves
                // saveRequired untouched.
                if (!saveKey.equals(prefs.getString(key, ""))) {
                    saveRequired = true;

                    prefs.edit().putString(key, saveKey).commit();
                }

                // The cache is created lazily and published to AppState, so the grid block below
                // reuses this same instance.
                if (cache == null) {
                    cache = new SparseArray(1);
                    if (orders)
                        AppState.ordersCache = cache;
                    else
                        AppState.zonesCache = cache;
                }
                final String[] array = cacheList.toArray(new String[cacheList.size()]);
                // The cache slot is refreshed on every non-baseline save, even when the preference
                // was already up to date.
                cache.put(1, array);

            } while(false);

            final int cityCode = host.cityCode;
            final String gridKey = key + cityCode;

            // Same steps as the list block, applied to the grid copy, the cityCode-suffixed key
            // and cache slot cityCode.
            do {
                final List<Zone> dataGridList = host.dataGridList;
                final List<Zone> originalList = host.originalList;

                if (dataGridList.isEmpty() || dataGridList.equals(originalList)) {
                    if (prefs.contains(gridKey)) {
                        saveRequired = true;

                        if (cache != null)
                            cache.remove(cityCode);
                        prefs.edit().remove(gridKey).commit();
                    }
                    break;
                }

                final List<Zone> dataList = host.dataList;
                final List<String> cacheList = new ArrayList<String>(dataList.size() + 1);
                final StringBuilder sb = new StringBuilder();

                if (!noCity) {
                    sb.append(cityId);
                    cacheList.add(cityId);
                }

                for (final Zone z : dataGridList) {
                    if (z == null)
                        continue;
                    final String s = z.name;
                    if (TextUtils.isEmpty(s))
                        continue;

                    if (sb.length() > 0)
                        sb.append('\n');
                    sb.append(s);

                    cacheList.add(s);
                }

                final String saveKey = sb.toString();

                if (!saveKey.equals(prefs.getString(gridKey, ""))) {
                    saveRequired = true;

                    prefs.edit().putString(gridKey, saveKey).commit();
                }

                if (cache == null) {
                    cache = new SparseArray(1);
                    if (orders)
                        AppState.ordersCache = cache;
                    else
                        AppState.zonesCache = cache;
                }
                final String[] array = cacheList.toArray(new String[cacheList.size()]);
                cache.put(cityCode, array);

            } while(false);

            if (saveRequired) {
                Toaster.show(host, R.string.OrderIsSaved, false);
                host.setResult(Activity.RESULT_OK);
            }
            else if (enableNow) {
                Toaster.show(host, R.string.OrderIsUnchanged, false);
            }
        }
    }

    /**
     * Fetches the server's current filter names. The constructor registers the request with the
     * activity, and the response unregisters it.
     */
    private class ZonesLoader extends ApiRequest<String[]> {
        public ZonesLoader() {
            super(ManageZonesActivity.this, String[].class);

            ManageZonesActivity.this.register(this);
        }

        @Override
        protected void onResponse(final String[] names, final ApiResult result) {
            final ManageZonesActivity host = ManageZonesActivity.this;
            if (host.destroyed)
                return;

            host.unregister(this);

            if (result.success && names != null) {
                final Set<String> set = host.filterSet;
                // The shared set is refilled in place so both adapters see the new names; empty
                // names are dropped and duplicates collapse.
                set.clear();
                for (int i=0; i < names.length; i++) {
                    if (!TextUtils.isEmpty(names[i]))
                        set.add(names[i]);
                }

                final CheckBox filterBox = host.filterBox;
                // A non-empty result switches the box on, which through its listener turns
                // filtering on in both adapters; an empty result leaves the box as it was.
                if (filterBox != null && set.size() > 0 && !filterBox.isChecked()) {
                    filterBox.setChecked(true);
                }
            }
            else {
                handleError(result);
            }

            // zonesLoaded is already true at this point, so this call takes the branch that
            // applies the checkbox state and selectability, and does not request again.
            host.updateFilterState();
            host.setBusy(false);
        }
    }
}
