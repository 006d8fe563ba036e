/*
 * Shows the driver's orders in a scrolling list. onCreate attaches the adapter to the
 * RecyclerView, turns the loading indicator on and asks the presenter to load orders. The
 * presenter answers through showOrders or showError, and each of them turns loading off again.
 * Tapping an order sends it back to the presenter's openOrder. The presenter is resolved from Koin
 * on first use, with this activity as its parameter, and a nested launcher starts the screen
 * without extras.
 */
package com.priravik.driver.feature.orders.history;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.R;
import com.priravik.driver.domain.model.OrderInfoListResponse;
import com.priravik.driver.uikit.adapters.OrderInfoAdapter;

import java.util.HashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.koin.core.parameter.ParametersHolder;
import org.koin.core.parameter.ParametersHolderKt;

public final class OrdersHistoryActivity extends com.priravik.driver.ui.activities.BaseActivity implements OrdersHistoryView {

    /**
     * Static entry point for starting this screen; the marker constructor only forwards to the
     * private one.
     */
    public static final OrdersHistoryActivity.Launcher Companion = new OrdersHistoryActivity.Launcher(null);

    /**
     * Built at construction, before onCreate; each click reaches the presenter through
     * presenterOf, which resolves it lazily if it was not yet created.
     */
    private final OrderInfoAdapter adapter = new OrderInfoAdapter(new OrderInfoAdapter.OnOrderClickListener() {
        @Override
        public final void onOrderClick(OrderInfoListResponse orderInfoListResponse) {
            Intrinsics.checkNotNullParameter(orderInfoListResponse, "it");
            OrdersHistoryActivity.presenterOf(OrdersHistoryActivity.this).openOrder(orderInfoListResponse);
        }
    });

    /**
     * Resolved once, on the first getValue; the resolver asks Koin for an OrdersHistoryPresenter
     * and passes this activity as the injection parameter.
     */
    private final Lazy presenterHolder = LazyKt.lazy(new OrdersHistoryActivityResolver(this, "", null, new ParametersProvider()));
    private HashMap viewCache;

    public OrdersHistoryActivity() {
    }

    private final OrdersHistoryPresenter getPresenter() {
        return (OrdersHistoryPresenter) this.presenterHolder.getValue();
    }

    @Override
    public void closeScreen() {
        finish();
    }

    /**
     * Memoizes findViewById results by id and creates the map on first call; a null lookup is
     * stored but counts as a miss, so it is searched again next time.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void showError(Exception exc) {
        Intrinsics.checkNotNullParameter(exc, "e");
        super.showError(exc);
        // Loading was switched on in onCreate, and both result callbacks switch it off so the
        // indicator does not outlive an answer.
        setLoading(false);
    }

    @Override
    public void showOrders(List<OrderInfoListResponse> list) {
        Intrinsics.checkNotNullParameter(list, "orders");
        setLoading(false);
        this.adapter.setOrders(list);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentLayout(R.layout.activity_orders_history);
        RecyclerView recyclerView = (RecyclerView) findViewCached(R.id.rvOrders);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(this.adapter);
        // Loading is shown before loadOrders, so a presenter that answers at once through
        // showOrders or showError is not followed by a later setLoading(true).
        setLoading(true);
        getPresenter().loadOrders();
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // Skipped when the inherited toolbar field is null.
        com.priravik.driver.uikit.widgets.ToolbarController toolbarController = this.toolbar;
        if (toolbarController != null) {
            toolbarController.setTitleRes(R.string.attach_order);
        }
    }

    /** Supplies the injection parameters used to resolve the presenter. */
    private final class ParametersProvider extends Lambda<ParametersHolder> implements Function0<ParametersHolder> {
        ParametersProvider() {
            super(0);
        }

        @Override
        public final ParametersHolder invoke() {
            // The activity itself is the only Koin parameter handed to the presenter.
            return ParametersHolderKt.parametersOf(OrdersHistoryActivity.this);
        }
    }

    public static final class Launcher {
        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        public final void start(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            // Starts the activity with an empty extras array, so the screen takes no launch
            // arguments.
            com.priravik.driver.helpers.ActivityLauncher.start(context, OrdersHistoryActivity.class, new Pair[0]);
        }
    }

    /**
     * Static accessor that lets the anonymous click listener reach the private getPresenter.
     */
    public static final OrdersHistoryPresenter presenterOf(OrdersHistoryActivity ordersHistoryActivity) {
        return ordersHistoryActivity.getPresenter();
    }
}
