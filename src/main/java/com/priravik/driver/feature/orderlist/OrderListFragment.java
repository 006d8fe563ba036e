/*
 * Shows the order list in its hosting activity and uses the OrderListViewModel kept in that
 * activity's ViewModelStore, built with the same factory OrderListActivity uses, so under that
 * activity both see one instance. onCreateView inflates a data-binding layout bound to the view
 * model; onViewCreated then sets up the toolbar (title, progress bar, navigation, menu and
 * search), the RecyclerView with a delayed count observer, and new-order analytics. Back presses
 * collapse an expanded search view first, through a callback enabled only while search is
 * expanded. Views are found through an id cache that onDestroyView clears.
 */
package com.priravik.driver.feature.orderlist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.priravik.R;
import com.priravik.databinding.FragmentOrderListBinding;
import com.priravik.driver.app.DeviceConfig;
import com.priravik.driver.core.analytics.AnalyticsParams;
import com.priravik.driver.core.analytics.AnalyticsTracker;
import com.priravik.driver.domain.model.OrderShortInformation;
import com.priravik.driver.ext.SearchViewExtensions;
import com.priravik.driver.feature.main.toolbar.ToolbarHelper;
import com.priravik.driver.responses.zones.ZoneInfo;
import com.priravik.driver.responses.zones.ZoneItem;
import com.priravik.driver.widget.progressbar.LinearProgressBar;

import java.util.HashMap;
import java.util.Set;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class OrderListFragment extends Fragment {
    private FragmentOrderListBinding binding;
    /**
     * Set by setupSearchMenu once the toolbar menu is inflated; null before that or when the menu
     * lacks the item.
     */
    private MenuItem searchItem;
    private MenuItem autoItem;
    // Cache of views looked up by id.
    private HashMap viewCache;

    /**
     * Starts disabled; the search item's expand listener enables it and its collapse listener
     * disables it, so otherwise back presses reach the activity's own handling.
     */
    private final BackPressCallback backCallback = new BackPressCallback(false);
    private final Lazy viewModelLazy;
    /**
     * Bound to the main looper; DelayedCountObserver posts its count updates here with a 1500 ms
     * delay.
     */
    private final Handler handler;
    private final ToolbarHelper toolbarHelper = new ToolbarHelper(this);

    /**
     * Resolving the view model needs an attached fragment, since the store, creation extras and
     * fallback factory all come from requireActivity.
     */
    public OrderListFragment() {
        Function0<ViewModelProvider.Factory> factoryProducer = FragmentDefaultFactorySingleton.INSTANCE;
        this.viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this,
                Reflection.getOrCreateKotlinClass(OrderListViewModel.class), new ActivityViewModelStoreProvider(this),
                () -> requireActivity().getDefaultViewModelCreationExtras(), factoryProducer == null ? new ActivityViewModelFactoryProvider(this) : factoryProducer);
        this.handler = new Handler(Looper.getMainLooper());
    }

    private final OrderListViewModel getViewModel() {
        return (OrderListViewModel) this.viewModelLazy.getValue();
    }

    /**
     * Handles the toolbar navigation icon: with search expanded it only collapses search, which
     * also disables backCallback through the expand listener; otherwise it passes a back press to
     * the activity.
     */
    private final void toolbarBackAction() {
        MenuItem menuItem = this.searchItem;
        if (menuItem != null && menuItem.isActionViewExpanded()) {
            MenuItem menuItem2 = this.searchItem;
            if (menuItem2 != null) {
                menuItem2.collapseActionView();
            }
        } else {
            requireActivity().onBackPressed();
        }
    }

    /**
     * Each change of the new-orders counter, observed for the view lifecycle, logs
     * bButtonNewOrders with qo set to the size of the current new-orders set; for example three
     * new orders log qo 3, while a null or empty set logs nothing. The counter value itself is not
     * read.
     */
    private final void observeNewOrders() {
        getViewModel().getNewOrdersCounter().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public final void onChanged(Object value) {
                Set<OrderShortInformation> newOrders = (Set) OrderListFragment.viewModelOf(OrderListFragment.this)
                        .getNewOrders().getValue();
                if (newOrders == null) {
                    newOrders = SetsKt.emptySet();
                }
                if (!newOrders.isEmpty()) {
                    AnalyticsTracker.Companion.getInstance().track("bButtonNewOrders",
                            AnalyticsParams.Companion.of("qo", newOrders.size()));
                }
            }
        });
    }

    // Accessors used by the listener classes.
    public static final BackPressCallback backCallbackOf(OrderListFragment fragment) {
        return fragment.backCallback;
    }

    public static final MenuItem searchItemOf(OrderListFragment fragment) {
        return fragment.searchItem;
    }

    public static final Handler handlerOf(OrderListFragment fragment) {
        return fragment.handler;
    }

    public static final OrderListViewModel viewModelOf(OrderListFragment fragment) {
        return fragment.getViewModel();
    }

    public static final void runToolbarBackAction(OrderListFragment fragment) {
        fragment.toolbarBackAction();
    }

    /**
     * Called from onDestroyView so views of a destroyed hierarchy are not handed out for the next
     * one.
     */
    public void clearFindViewByIdCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Returns the cached view for id, else looks it up under getView() and caches the result. With
     * no view yet it returns null without caching; an id not found caches null, which reads as a
     * miss, so it is searched again on the next call.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    // Collapses the search view on back press while it is expanded.
    public final class BackPressCallback extends OnBackPressedCallback {

        BackPressCallback(boolean enabled) {
            super(enabled);
        }

        /**
         * Runs only while enabled, that is while search is expanded; collapsing fires the collapse
         * listener, which disables this callback again.
         */
        @Override
        public void handleOnBackPressed() {
            MenuItem item = OrderListFragment.searchItemOf(OrderListFragment.this);
            if (item != null) {
                item.collapseActionView();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without attaching; the container only supplies layout parameters.
        FragmentOrderListBinding inflated = FragmentOrderListBinding.inflate(layoutInflater, viewGroup, false);
        this.binding = inflated;
        if (inflated != null) {
            inflated.setViewModel(getViewModel());
        }
        FragmentOrderListBinding current = this.binding;
        if (current != null) {
            // Tied to the view lifecycle so the layout's LiveData bindings stop when the view is
            // destroyed.
            current.setLifecycleOwner(getViewLifecycleOwner());
        }
        FragmentOrderListBinding result = this.binding;
        return result.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearFindViewByIdCache();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // setupToolbar runs first: it registers backCallback and inflates the menu that its
        // setupSearchMenu call reads.
        setupToolbar();
        setupRecyclerView();
        observeNewOrders();
    }

    private final void setupRecyclerView() {
        RecyclerView recyclerView;
        FragmentOrderListBinding current = this.binding;
        // Nothing is set up when the binding or its rvOrders list is null.
        if (current != null && (recyclerView = current.rvOrders) != null) {
            OrderListAdapter adapter = new OrderListAdapter(getViewModel());
            recyclerView.setAdapter(adapter);
            // Without an item animator, changed rows redraw in place; six offscreen row views are
            // kept for reuse.
            recyclerView.setItemAnimator(null);
            recyclerView.setItemViewCacheSize(6);
            // Count changes are observed for the view lifecycle and handled 1500 ms later through
            // DelayedCountObserver.
            getViewModel().getOrderCount().observe(getViewLifecycleOwner(),
                    new DelayedCountObserver<>(this, recyclerView, adapter));
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // The span count is adjusted only when the layout uses a GridLayoutManager.
            if (!(layoutManager instanceof GridLayoutManager)) {
                layoutManager = null;
            }
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            if (gridLayoutManager != null) {
                applyGridColumns(gridLayoutManager);
            }
        }
    }

    /**
     * Uses the configured column count only when the grid flag is on and the device is a tablet or
     * large screen, else one column; for example a phone gets 1 even with the flag on, while a
     * tablet with 3 configured columns gets 3.
     */
    private final void applyGridColumns(GridLayoutManager manager) {
        boolean gridEnabled = getResources().getBoolean(R.bool.zones_orders_grid);
        int columns = getResources().getInteger(R.integer.lists_grid_view_columns);
        boolean largeLayout = true;
        if (!DeviceConfig.isTablet) {
            if (!DeviceConfig.isLargeScreen) {
                largeLayout = false;
            }
        }
        if (!largeLayout || !gridEnabled) {
            columns = 1;
        }
        manager.setSpanCount(columns);
    }

    /**
     * Must run after the fragment_order_list menu is inflated on the toolbar, since it reads
     * action_auto and action_search from it.
     */
    private final void setupSearchMenu() {
        ZoneInfo zoneInfo = (ZoneInfo) getViewModel().getZoneInfo().getValue();
        boolean searchEnabled = false;
        int toolbarId = R.id.toolbar;
        Toolbar toolbar = (MaterialToolbar) findCachedViewById(toolbarId);
        Menu menu = toolbar.getMenu();
        this.autoItem = menu != null ? menu.findItem(R.id.action_auto) : null;
        Toolbar searchToolbar = (MaterialToolbar) findCachedViewById(toolbarId);
        Menu searchMenu = searchToolbar.getMenu();
        MenuItem item;
        if (searchMenu != null) {
            item = searchMenu.findItem(R.id.action_search);
        } else {
            item = null;
        }
        this.searchItem = item;
        if (item != null) {
            // Returning true lets the expand or collapse go ahead while toggling backCallback to
            // match the search state.
            item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                    OrderListFragment.backCallbackOf(OrderListFragment.this).setEnabled(false);
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem) {
                    OrderListFragment.backCallbackOf(OrderListFragment.this).setEnabled(true);
                    return true;
                }
            });
        }
        MenuItem menuItem2 = this.searchItem;
        if (menuItem2 != null) {
            // A null zone leaves searchEnabled false, hiding the search item.
            if (zoneInfo != null) {
                searchEnabled = zoneInfo.isSearchEnabled();
            }
            menuItem2.setVisible(searchEnabled);
        }
        MenuItem menuItem3 = this.searchItem;
        View actionView;
        if (menuItem3 != null) {
            actionView = menuItem3.getActionView();
        } else {
            actionView = null;
        }
        // Only a SearchView action view is configured; Integer.MAX_VALUE as max width lets it span
        // the toolbar.
        SearchView searchView = (SearchView) (actionView instanceof SearchView ? actionView : null);
        if (searchView != null) {
            searchView.setMaxWidth(Integer.MAX_VALUE);
            searchView.setQueryHint(getString(R.string.action_search_title));
            SearchViewExtensions.applyStyle(searchView);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Only a submitted, non-null query reaches the view model, and true marks the
                    // submit as handled; typing alone does nothing, since onQueryTextChange
                    // returns false.
                    if (query != null) {
                        OrderListFragment.viewModelOf(OrderListFragment.this).search(query);
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    return false;
                }
            });
        }
    }

    private final void setupToolbar() {
        ComponentActivity activity = requireActivity();
        // Registered with the view lifecycle owner, so the callback is removed when the view is
        // destroyed.
        activity.getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), this.backCallback);
        ToolbarHelper helper = this.toolbarHelper;
        ZoneInfo zoneInfo = (ZoneInfo) getViewModel().getZoneInfo().getValue();
        ZoneItem zoneItem;
        String title;
        // The title is the zone item's name, or the Orders string when the zone, its item or its
        // name is missing.
        if (zoneInfo == null || (zoneItem = zoneInfo.getItem()) == null || (title = zoneItem.name) == null) {
            title = getString(R.string.Orders);
        }
        MaterialToolbar materialToolbar = (MaterialToolbar) findCachedViewById(R.id.toolbar);
        helper.setTitle(materialToolbar, title);
        LinearProgressBar linearProgressBar = (LinearProgressBar) findCachedViewById(R.id.progress_loading);
        helper.attachProgressBar(linearProgressBar);
        MaterialToolbar materialToolbar2 = (MaterialToolbar) findCachedViewById(R.id.toolbar);
        // Function reference to toolbarBackAction().
        final class ToolbarBackReference extends Lambda<Unit> implements Function0<Unit> {
            /**
             * Holds the fragment and reaches the private toolbarBackAction through the static
             * runToolbarBackAction bridge.
             */
            final Object receiver;

            ToolbarBackReference(OrderListFragment fragment) {
                super(0);
                receiver = fragment;
            }

            @Override
            public Unit invoke() {
                invokeTarget();
                return Unit.INSTANCE;
            }

            public final void invokeTarget() {
                OrderListFragment.runToolbarBackAction((OrderListFragment) receiver);
            }
        }
        helper.setNavigationAction(materialToolbar2, new ToolbarBackReference(this));
        MaterialToolbar materialToolbar3 = (MaterialToolbar) findCachedViewById(R.id.toolbar);
        // The menu must be inflated here before setupSearchMenu, which looks up its items.
        helper.inflateMenu(materialToolbar3, R.menu.fragment_order_list, null);
        setupSearchMenu();
    }
}
