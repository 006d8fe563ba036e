/*
 * Builds and shows a grid of zone and order groups, where each group becomes a header item (type
 * 0) followed by one item per key, paired with the filter whose id matches. The list is first
 * filled from AppState.groupCache by reloadGroups, then replaced by the GetGroups response, which
 * also saves keys to ZoneStorage and refreshes the cache. Both paths reorder keys from the sort
 * order stored in preferences, then place the orders and zones sections as
 * PermissionPrefs.zonesFirst says. Requests start from onStart or onResume when
 * AppState.groupsChanged is set, from onDataReady and from refreshData, and onStop cancels them;
 * requestId marks the one in flight.
 */
package com.priravik.driver.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.R;
import com.priravik.driver.app.AppState;
import com.priravik.driver.app.PermissionPrefs;
import com.priravik.driver.app.RequestResult;
import com.priravik.driver.core.analytics.Analytics;
import com.priravik.driver.core.analytics.AnalyticsEvent;
import com.priravik.driver.di.ClassRegistry;
import com.priravik.driver.network.command.GroupsCommand;
import com.priravik.driver.network.command.base.request.RequestParams;
import com.priravik.driver.network.command.base.request.TimeValue;
import com.priravik.driver.network.command.base.request.handler.BaseRequest;
import com.priravik.driver.presentation.adapter.GroupsAdapter;
import com.priravik.driver.presentation.contract.ContentSource;
import com.priravik.driver.presentation.contract.MainContainer;
import com.priravik.driver.presentation.contract.Refreshable;
import com.priravik.driver.presentation.contract.TabFragment;
import com.priravik.driver.responses.GroupResponse;
import com.priravik.driver.responses.GroupResponse.GroupItem;
import com.priravik.driver.ui.activities.BaseActivity;
import com.priravik.driver.ui.activities.FilterActivity;
import com.priravik.driver.feature.orderlist.OrderListActivity;
import com.priravik.driver.responses.zones.ZoneInfo;
import com.priravik.driver.ui.activities.ManageZonesActivity;
import com.priravik.driver.util.ViewUtils;
import com.priravik.driver.util.ZoneStorage;
import com.priravik.driver.model.Zone;
import com.priravik.driver.utils.analytics.events.Event;
import com.priravik.driver.utils.analytics.events.stored.ScreenEventStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class GroupsFragment extends Fragment implements Refreshable, TabFragment, ContentSource {

    /**
     * Set from AppState.groupsChanged on start and resume; onDataReady loads only while it is
     * false and then sets it, so repeated data-ready calls trigger a single load.
     */
    private boolean needsRefresh = false;

    private GridLayoutManager layoutManager;

    private GroupsAdapter adapter;
    /**
     * One list rebuilt in place by reloadGroups, the request result and applySortOrder, and handed
     * to the adapter after each rebuild.
     */
    private List<GroupItem> items = new ArrayList<>();
    private kotlin.Lazy<GroupsCommand> requestHolder = ClassRegistry.get(GroupsCommand.class);
    /**
     * Id of the request in flight; only cancelRequest clears it, and onResume starts a new request
     * only while it is null.
     */
    private UUID requestId;

    /**
     * One column unless the zones_orders_grid flag is set for the current configuration, in which
     * case the configured column count is used.
     */
    private int getSpanCount() {
        Resources res = getResources();
        return res.getBoolean(R.bool.zones_orders_grid) ? res.getInteger(R.integer.lists_grid_view_columns) : 1;
    }

    // Puts the "zones" section before the "orders" section when reverse is set, otherwise after it
    private void applySortOrder(boolean reverse) {
        // Example: [orders, a, b, zones, c] with reverse set becomes [zones, c, orders, a, b], and
        // without it stays [orders, a, b, zones, c].
        if (items == null || items.size() <= 0) {
            return;
        }
        // Both sections are copied out before clear, because the same list is then refilled from
        // them.
        List<GroupItem> orderList = collectOrderGroups(items);
        List<GroupItem> localList = collectZoneGroups(items);

        items.clear();

        if (reverse) {
            items.addAll(localList);
            items.addAll(orderList);
        } else {
            items.addAll(orderList);
            items.addAll(localList);
        }
    }

    // Items from the "orders" header up to the "zones" header
    private List<GroupItem> collectOrderGroups(List<GroupItem> items) {

        List<GroupItem> orderList = new ArrayList<>();

        int index = 0;
        // Skip to the orders header; if there is none, index reaches the end and the result is
        // empty.
        while (index < items.size() && !items.get(index).getKey().id.equals("orders")) {
            index++;
        }
        // Copies the header and its keys, stopping at the zones header or at the end of the list.
        while (index < items.size() && !items.get(index).getKey().id.equals("zones")) {
            orderList.add(items.get(index));
            index++;
        }

        return orderList;
    }

    // Items from the "zones" header up to the "orders" header
    private List<GroupItem> collectZoneGroups(List<GroupItem> items) {

        List<GroupItem> zoneList = new ArrayList<>();

        int index = 0;
        while (index < items.size() && !items.get(index).getKey().id.equals("zones")) {
            index++;
        }
        // Same scan as collectOrderGroups with the headers swapped, so a list without a zones
        // header yields nothing.
        while (index < items.size() && !items.get(index).getKey().id.equals("orders")) {
            zoneList.add(items.get(index));
            index++;
        }

        return zoneList;
    }

    private SharedPreferences getPreferences() {
        // Null once the fragment has no activity; the activity must be a BaseActivity or the cast
        // throws.
        BaseActivity a = (BaseActivity) getActivity();
        return a == null ? null : a.getPrefs();
    }

    /**
     * Opens the order list for a tapped key; the order count is always sent, and the distance only
     * for ids that do not start with "-", which also pick bZoneID over bTypeOrderID.
     */
    private static class OrderClickListener implements GroupsAdapter.OnOrderClickListener {
        @Override
        public void onItemClick(View v, GroupItem item) {
            AnalyticsEvent evt = AnalyticsEvent.create("id", item.getKey().id);

            evt.addParam("qy", item.getFilter().orderCount);
            if (!item.getKey().id.startsWith("-")) {
                evt.addParam("qd", item.getFilter().distance);
            }

            Analytics.getInstance().sendEvent(item.getKey().id.startsWith("-") ? "bTypeOrderID" : "bZoneID", evt);

            // Nothing opens if the view's context does not resolve to an activity.
            AppCompatActivity a = ViewUtils.findContext(v);
            if (a != null) {
                OrderListActivity.start(a, new ZoneInfo(item));
            }
        }
    }

    private static class FilterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Analytics.getInstance().logEvent("bTariffFilter");

            Context c = ViewUtils.findContext(view);
            if (c != null) {
                Intent i = new Intent(c, FilterActivity.class);
                c.startActivity(i);
            }
        }
    }

    /**
     * Opens ManageZonesActivity for a tapped section header with its group id as the type extra;
     * REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one.
     */
    private static class ZoneSortClickListener implements GroupsAdapter.OnSortClickListener {
        @Override
        public void onSortClick(View view, GroupItem item) {
            Analytics.getInstance().logEvent("zones".equals(item.getKey().id) ? "bFunnelZone" : "bFunnelOrder");

            Context c = ViewUtils.findContext(view);
            if (c == null) {
                return;
            }
            c.startActivity(new Intent(c, ManageZonesActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    .putExtra("type", item.getKey().id));
        }
    }

    private void setupList(View root) {

        RecyclerView zones = root.findViewById(R.id.tarrif_list);

        layoutManager = new GridLayoutManager(getActivity(), getSpanCount());
        // Section headers fill a whole row and keys take one cell, so with 3 columns a header
        // spans 3. The lookup reads adapter, which is assigned below before any layout pass.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isSectionHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        zones.setLayoutManager(layoutManager);

        // The listeners are static and find their activity from the clicked view, so they hold no
        // reference to this fragment.
        adapter = new GroupsAdapter(new ZoneSortClickListener(), new FilterClickListener(), new OrderClickListener());

        zones.setAdapter(adapter);
    }

    private void addGroup(String name, String id) {
        // Section header item of type 0 with no filter, keyed by the group id so
        // collectOrderGroups and collectZoneGroups can find it.
        GroupItem item = new GroupItem();
        GroupResponse.GroupKey key = new GroupResponse.GroupKey();
        key.id = id;
        key.name = name;
        item.setKey(key);
        item.setType(0);
        items.add(item);
    }

    private void addGroupItem(GroupResponse.GroupKey k, GroupResponse.FilterInfo f) {
        GroupItem item = new GroupItem();
        item.setKey(k);
        // A key without a matching filter gets an empty FilterInfo, so the click listener can read
        // its fields.
        item.setFilter(f == null ? new GroupResponse.FilterInfo() : f);
        items.add(item);
    }

    // For the "orders" group the "-12" entry is always moved to the front
    private List<String> prepareOrderList(String id, ArrayList<String> orderList) {
        // Mutates and returns the same list. Only the first "-12" is removed, and "-12" is
        // inserted at the front even if it was absent: ["-3", "-12", "-5"] becomes ["-12", "-3",
        // "-5"], and ["-3"] becomes ["-12", "-3"].
        if ("orders".equals(id)) {
            int indexOfOrders = indexOfOrdersMarker(orderList);
            if (indexOfOrders != -1) {
                orderList.remove(indexOfOrders);
            }
            orderList.add(0, "-12");
        }

        return orderList;
    }

    private void cancelRequest() {
        // Clearing the id lets onResume start a new request; loading is switched off even when
        // nothing was pending.
        if (requestId != null) {
            requestHolder.getValue().cancel(requestId);
            requestId = null;
        }
        setLoading(false);
    }

    /**
     * Inner class so its callbacks can update this fragment's items, adapter and loading state.
     */
    private class GroupsRequest extends BaseRequest<GroupResponse[]> {

        GroupsRequest() {
            super("GetGroups");
        }

        private boolean isStale() {
            // True once the fragment is detached or being removed; the callbacks then leave the
            // fragment untouched.
            return isDetached() || isRemoving();
        }

        @Override
        public Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            // Full info is requested only while the group cache is empty.
            if (AppState.groupCache.isEmpty()) {
                params.put("fullinfo", "1");
            }
            return params;
        }

        @Override
        public boolean onStart() {
            // When stale, returns false without showing the loading state.
            if (isStale()) {
                return false;
            }
            setLoading(true);
            return super.onStart();
        }

        @Override
        public void onResult(GroupResponse[] result, RequestResult status) {
            if (isStale()) {
                return;
            }

            // Loading is switched off before the success check, so a failed request still clears
            // it.
            setLoading(false);

            if (!status.success) {
                return;
            }

            // A successful null result leaves the current items on screen.
            if (result != null) {
                items.clear();

                for (GroupResponse group : result) {
                    // Groups that arrive with keys are stored, reordered and replace their cache
                    // entry; groups without keys reuse keys cached earlier and get only a header
                    // if none are cached.
                    if (group.keys != null) {
                        ZoneStorage.save(group.id, Zone.listOf(group.keys), getPreferences(), 1);
                        applyStoredOrder(group);
                        AppState.groupCache.put(group.id, group);
                    }

                    addGroup(group.name, group.id);

                    GroupResponse cached = AppState.groupCache.get(group.id);
                    if (cached != null) {
                        for (final GroupResponse.GroupKey key : cached.keys) {
                            GroupResponse.FilterInfo f = findFilter(key, group.filters);
                            addGroupItem(key, f);
                        }
                        // The cache keeps the latest filters, so a later reloadGroups pairs keys
                        // with current data.
                        cached.filters = group.filters;
                    }
                }

                applySortOrder(PermissionPrefs.zonesFirst);

                adapter.setItems(items);
            }
        }

    }

    private GroupsRequest newRequest() {
        return new GroupsRequest();
    }

    private void setLoading(boolean loading) {
        // Null when detached; otherwise the activity must implement MainContainer for the cast to
        // succeed.
        MainContainer c = (MainContainer) getActivity();
        if (c != null) {
            c.setLoading(loading);
        }
    }

    private GroupResponse.FilterInfo findFilter(GroupResponse.GroupKey key, GroupResponse.FilterInfo[] filters) {
        // Linear match on id; returns null when no filter has the key's id, and addGroupItem then
        // substitutes an empty filter.
        for (GroupResponse.FilterInfo filter : filters) {
            if (key.id.equals(filter.id)) {
                return filter;
            }
        }

        return null;
    }

    // Reorders the group's keys to follow the order saved in preferences; ids not present in the group are skipped
    private void applyStoredOrder(GroupResponse group) {

        String order = loadSortOrder(group.id);
        if (TextUtils.isEmpty(order)) {
            return;
        }

        ArrayList<String> orderList = new ArrayList<>(Arrays.asList(order.split("\n")));
        prepareOrderList(group.id, orderList);

        // index counts stored entries that matched no key, so i - index is the next position to
        // fill among the keys. Example: keys [A, B, C] and stored [C, X, A]: C at 2 swaps to 0,
        // giving [C, B, A]; X matches nothing, so index becomes 1; A at 2 swaps to 1, giving [C,
        // A, B].
        int index = 0;
        GroupResponse.GroupKey[] keys = group.keys;
        for (int i = 0; i < orderList.size(); i++) {
            boolean found = false;
            for (int j = 0; j < keys.length; j++) {
                // A stored entry matches a key by its id or by its name.
                if (orderList.get(i).equals(keys[j].id) || orderList.get(i).equals(keys[j].name)) {
                    int idx = i - index;
                    if (idx != j) {
                        try {
                            // Arrays.asList is backed by keys, so the swap reorders group.keys
                            // itself, which callers iterate afterwards.
                            Collections.swap(Arrays.asList(keys), idx, j);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    found = true;
                }
            }

            if (!found) {
                index++;
            }
        }
    }

    private int indexOfOrdersMarker(List<String> orderList) {
        // Position of the first "-12" entry, or -1 when there is none.
        for (int i = 0; i < orderList.size(); i++) {
            if ("-12".equals(orderList.get(i))) {
                return i;
            }
        }

        return -1;
    }

    private String loadSortOrder(String groupId) {
        // ManageZonesActivity's key: "orders_order" or "zones_order" (city id, then names). Returns "" when
        // nothing is stored and null without an activity; applyStoredOrder skips both.
        String orderName = "orders".equals(groupId) ? "orders_order" : "zones_order";
        SharedPreferences prefs = getPreferences();
        return prefs != null ? prefs.getString(orderName, "") : null;
    }

    private RequestParams buildRequestParams(long loadDuration) {
        // The range starts at the session id and ends at the given value, both wrapped as
        // millisecond TimeValues.
        long duration = loadDuration;
        long sessionId = AppState.getSessionId();
        TimeValue rangeStart = new TimeValue(sessionId, TimeUnit.MILLISECONDS);
        TimeValue rangeEnd = new TimeValue(duration, TimeUnit.MILLISECONDS);

        RequestParams params = new RequestParams.RangeParams(rangeStart, rangeEnd);
        return params;
    }

    private void startRequest(long delay) {
        GroupsRequest r = newRequest();
        RequestParams params = buildRequestParams(delay);
        // Keeps the id so cancelRequest and onResume can tell that a request is in flight.
        requestId = requestHolder.getValue().execute(r, "groups_command", params, true);
    }

    @Override
    public void trackOrderTabOpen() {
        Analytics.getInstance().logEvent("pListOrderTabOpen");
        // Records the event under the activity's simple class name, replacing any earlier entry
        // for that activity.
        if (getActivity() != null) {
            ScreenEventStore.getEvents()
                    .put(getActivity().getClass().getSimpleName(), new Event("pListOrderTabOpen", null));
        }
    }

    @Override
    public void onDataReady(RequestResult status) {
        // Loads only on the first call after needsRefresh was cleared: cached groups are shown at
        // once and a network request follows.
        if (!needsRefresh) {
            needsRefresh = true;
            reloadGroups();
            startRequest(100);
        }
    }

    public void reloadGroups() {
        items.clear();

        // Groups follow the map's iteration order; each group's keys are reordered in place from
        // preferences before its items are built.
        for (Map.Entry<String, GroupResponse> groupEntry : AppState.groupCache.entrySet()) {

            addGroup(groupEntry.getValue().name, groupEntry.getValue().id);

            GroupResponse cached = AppState.groupCache.get(groupEntry.getValue().id);
            if (cached != null) {
                applyStoredOrder(cached);

                for (final GroupResponse.GroupKey key : cached.keys) {
                    GroupResponse.FilterInfo f = findFilter(key, groupEntry.getValue().filters);
                    addGroupItem(key, f);
                }
            }
        }

        applySortOrder(PermissionPrefs.zonesFirst);
        adapter.setItems(items);
    }

    @Override
    public void refreshData() {
        // Passes 1000, where the lifecycle paths pass 100.
        startRequest(1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_groups, container, false);
        setupList(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        needsRefresh = AppState.groupsChanged;
        // onStart runs first and may already have started a request; the null check stops a second
        // one.
        if (needsRefresh && requestId == null) {
            reloadGroups();
            startRequest(100);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        needsRefresh = AppState.groupsChanged;
        // Unlike onResume, this path does not check for a request in flight.
        if (needsRefresh) {
            reloadGroups();
            startRequest(100);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling clears requestId, so the next onStart or onResume can start a fresh request.
        cancelRequest();
    }

    public void onSortingChanged() {
        Analytics.getInstance().logEvent("bSorting");
        // Saves the setting, then regroups the existing items from PermissionPrefs.zonesFirst
        // without a new request.
        PermissionPrefs.saveSortOrder(getPreferences());
        applySortOrder(PermissionPrefs.zonesFirst);

        adapter.setItems(items);
        // Returns to the top so the first section is in view after regrouping.
        layoutManager.scrollToPosition(0);
    }

}
