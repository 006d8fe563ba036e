/*
 * Shows the orders of one zone: it is started with a ZoneInfo extra, keeps that zone in
 * OrderListViewModel, and turns the view model's LiveData events into screen actions. onCreate
 * takes the zone from the view model or else from the intent, logging analytics on first arrival,
 * and finishes with a notice when there is none. onPostCreate then observes open-order, new-order
 * and message events, and onStart refreshes the list each time. Opening an order starts
 * OrderActivity for result 223; a returned requested-order id shows a snackbar whose action
 * cancels that request.
 */
package com.priravik.driver.feature.orderlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.ViewModelProvider;

import com.priravik.R;
import com.priravik.driver.app.DriverEvent;
import com.priravik.driver.app.RequestedOrders;
import com.priravik.driver.core.analytics.AnalyticsParams;
import com.priravik.driver.core.analytics.AnalyticsTracker;
import com.priravik.driver.domain.model.OrderShortInformation;
import com.priravik.driver.feature.order.OrderActivity;
import com.priravik.driver.feature.pushmessages.IgnoreScope;
import com.priravik.driver.feature.pushmessages.MessageIgnoreController;
import com.priravik.driver.helpers.notify.Notifier;
import com.priravik.driver.message.MessageBar;
import com.priravik.driver.responses.zones.ZoneInfo;
import com.priravik.driver.responses.zones.ZoneItem;
import com.priravik.driver.service.DriverServiceClient;
import com.priravik.driver.ui.activities.BaseActivity;
import com.priravik.driver.util.restore.analytics.AnalyticsCacheObject;
import com.priravik.driver.util.restore.analytics.RestoreAnalyticsUtil;

import java.util.Map;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

public final class OrderListActivity extends BaseActivity {

    /**
     * Static launcher used by start to build the launch intent.
     */
    public static final Launcher launcher = new Launcher(null);

    /**
     * Resolved on the first getValue call; later calls return the same view model instance.
     */
    private final Lazy viewModelLazy;

    public OrderListActivity() {
        // DefaultFactorySingleton.INSTANCE is a non-null static, so the view model is created by
        // OrderListViewModelFactory in this activity's ViewModelStore, with the activity's default
        // creation extras.
        Function0<ViewModelProvider.Factory> factoryProducer = DefaultFactorySingleton.INSTANCE;
        Function0<ViewModelProvider.Factory> resolvedProducer = factoryProducer == null
                ? new DefaultViewModelFactoryProvider(this) : factoryProducer;
        this.viewModelLazy = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(OrderListViewModel.class),
                new ViewModelStoreProvider(this), resolvedProducer, () -> getDefaultViewModelCreationExtras());
    }

    // Accessor used by the listener classes below.
    public static final OrderListViewModel viewModelOf(OrderListActivity activity) {
        return activity.getViewModel();
    }

    private final OrderListViewModel getViewModel() {
        return (OrderListViewModel) this.viewModelLazy.getValue();
    }

    /**
     * Tracks the zone the list was opened for, then caches the same event and parameters in
     * RestoreAnalyticsUtil's map under this class's simple name, replacing any earlier entry
     * there. Parameter id is the zone key, qy the stats count, and qd the details.
     */
    private final void saveZoneAnalytics(ZoneInfo zoneInfo) {
        String event;
        AnalyticsParams params = AnalyticsParams.Companion.of("id", zoneInfo.getItem().key);
        String count = zoneInfo.getStats().count;
        // Stays true unless details holds non-blank text, so qd is sent only for real details.
        boolean blank = true;
        if (count == null || StringsKt.isBlank(count)) {
            // A null or blank count is sent as "0".
            count = "0";
        }
        params.put("qy", count);
        String details = zoneInfo.getStats().details;
        if (details != null && !StringsKt.isBlank(details)) {
            blank = false;
        }
        if (!blank) {
            params.put("qd", details);
        }
        String key = zoneInfo.getItem().key;
        // A key starting with "-" is logged as pTypeOrderID, any other as pZoneID; for example key
        // "-3" gives pTypeOrderID and "12" gives pZoneID.
        if (StringsKt.startsWith(key, "-", false)) {
            event = "pTypeOrderID";
        } else {
            event = "pZoneID";
        }
        AnalyticsTracker.Companion.getInstance().track(event, params);
        Map<String, AnalyticsCacheObject> cacheObjects = RestoreAnalyticsUtil.INSTANCE.getAnalyticsCacheObjectMap();
        cacheObjects.put(OrderListActivity.class.getSimpleName(), new AnalyticsCacheObject(event, params));
    }

    /**
     * Confirms a sent order request in a snackbar with a Cancel action; a null or blank message
     * falls back to the RequestWasSent string.
     */
    private final void showRequestSent(final long orderId, String message) {
        if (message == null || StringsKt.isBlank(message)) {
            message = getString(R.string.RequestWasSent);
        }
        String cancelTitle = getString(R.string.Cancel);
        // Captures orderId so that tapping Cancel asks the view model to cancel that request and
        // also drops the id from RequestedOrders.ids.
        final class CancelRequestAction extends Lambda<Unit> implements Function0<Unit> {
            CancelRequestAction() {
                super(0);
            }

            public final void cancelRequest() {
                OrderListActivity.viewModelOf(OrderListActivity.this).cancelOrderRequest(orderId);
                RequestedOrders.ids.remove(Long.valueOf(orderId));
            }

            @Override
            public Unit invoke() {
                cancelRequest();
                return Unit.INSTANCE;
            }
        }
        CancelRequestAction action = new CancelRequestAction();
        showSnackbar(message, 0, new MessageBar.Action(cancelTitle, action), null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only an OK (-1) reply to request 223, the code onPostCreate starts OrderActivity with,
        // carrying a non-null intent is handled here; every other result goes to the superclass.
        if (requestCode != 223 || resultCode != -1 || intent == null) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        // Without the requested-order id extra nothing is shown.
        if (intent.hasExtra("requested_order_id")) {
            showRequestSent(intent.getLongExtra("requested_order_id", 0L), intent.getStringExtra("requested_order_message"));
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentLayout(R.layout.activity_order_list, false);
        // A zone already held by the view model, as when the activity is recreated with its
        // retained store, is reused, so the intent is not read and analytics are not logged again.
        ZoneInfo zoneInfo = (ZoneInfo) getViewModel().getZoneInfo().getValue();
        if (zoneInfo == null) {
            // Otherwise the zone comes from the launch intent; analytics are saved before the zone
            // is put into the view model.
            zoneInfo = (ZoneInfo) getIntent().getParcelableExtra("extra_zone_info");
            if (zoneInfo != null) {
                saveZoneAnalytics(zoneInfo);
            }
            if (zoneInfo != null) {
                getViewModel().setZoneInfo(zoneInfo);
            } else {
                zoneInfo = null;
            }
        }
        if (zoneInfo != null) {
            // Errors are observed for the activity's lifecycle, and only Exception subclasses are
            // shown; any other Throwable, such as an Error, is dropped.
            getViewModel().getError().observe(this, new Observer() {
                @Override
                public final void onChanged(Object value) {
                    Throwable error = (Throwable) value;
                    Exception exception = (Exception) (!(error instanceof Exception) ? null : error);
                    if (exception != null) {
                        OrderListActivity.this.showError(exception);
                    }
                }
            });
            return;
        }
        // Neither the view model nor the intent had a zone, so the user is told and the screen
        // closes.
        Notifier.show(this, R.string.InvalidZoneTryAgain, false);
        finish();
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // No event observers are registered unless the base class's initialized flag is set.
        if (!initialized) {
            return;
        }
        // Each open-order event starts OrderActivity for result 223 with the order id and hash,
        // the current zone key, or "" when the zone, its item or key is missing, and the view
        // model's auto-mode flag.
        getViewModel().getOpenOrderEvent().observe(this, new Observer() {
            @Override
            public final void onChanged(Object value) {
                OrderShortInformation information = (OrderShortInformation) value;
                ZoneInfo zoneInfo = (ZoneInfo) OrderListActivity.viewModelOf(OrderListActivity.this)
                        .getZoneInfo().getValue();
                ZoneItem zoneItem;
                String zoneKey;
                if (zoneInfo == null || (zoneItem = zoneInfo.getItem()) == null || (zoneKey = zoneItem.key) == null) {
                    zoneKey = "";
                }
                boolean autoMode = OrderListActivity.viewModelOf(OrderListActivity.this).isAutoMode();
                OrderActivity.startActivityResult(OrderListActivity.this, information.getId(), zoneKey,
                        information.getOrderHash(), 223, autoMode);
            }
        });
        // Each new-order event is forwarded to the driver service as EVENT_ORDER_NEW.
        getViewModel().getNewOrderEvent().observe(this, new Observer() {
            @Override
            public final void onChanged(Object value) {
                DriverServiceClient.getInstance(OrderListActivity.this).sendEvent(DriverEvent.EVENT_ORDER_NEW, false);
            }
        });
        // Each message from the view model is shown as a text notice.
        getViewModel().getMessage().observe(this, new Observer() {
            @Override
            public final void onChanged(Object value) {
                String message = (String) value;
                Notifier.showText(OrderListActivity.this, message, false);
            }
        });
    }

    @Override
    protected void onStart() {
        // Runs on every start, so returning from OrderActivity reattaches the order-list
        // message-ignore scope and reloads the orders.
        super.onStart();
        MessageIgnoreController.Companion.attach(this, IgnoreScope.OrderList.INSTANCE);
        getViewModel().refresh();
    }

    @Override
    protected boolean shouldShowDrawer() {
        return false;
    }

    public static final class Launcher {
        private Launcher() {
        }

        public final void launch(Context context, ZoneInfo item) {
            // REORDER_TO_FRONT brings an existing instance of this activity forward instead of
            // stacking a new one; such an instance's onCreate does not run again, so this zone
            // extra is not read there.
            Intent intent = new Intent(context, OrderListActivity.class).putExtra("extra_zone_info", item).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
        }

        /**
         * Overload whose marker argument is ignored; it only delegates to the private constructor.
         */
        public Launcher(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Static shortcut to launcher.launch.
     */
    public static final void start(Context context, ZoneInfo item) {
        launcher.launch(context, item);
    }
}
