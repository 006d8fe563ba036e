/*
 * Hosts the order-confirmation screen around a CurrentOrderFragment. onCreate prepares the
 * activity, starts notifications and sets the layout. onPostCreate then adds the fragment under
 * the tag order_info_fragment on a fresh start and configures the toolbar. Order updates arriving
 * through onOrderArgsReceived are forwarded to that fragment by tag, and the activity finishes
 * once AppState reports no active order.
 */
package com.priravik.driver.feature.confirmorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.priravik.R;
import com.priravik.driver.app.AppState;
import com.priravik.driver.app.RequestResult;
import com.priravik.driver.core.listeners.ContentSource;
import com.priravik.driver.core.listeners.SheetListener;
import com.priravik.driver.core.ui.ToolbarController;
import com.priravik.driver.feature.main.CurrentOrderFragment;
import com.priravik.driver.feature.notifications.Notifications;
import com.priravik.driver.ui.activities.BaseActivity;
import com.priravik.driver.util.ActivityHelper;
import com.priravik.driver.util.ActivityLauncher;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ConfirmOrderActivity extends BaseActivity implements ContentSource, SheetListener {

    public static final Companion Companion = new Companion(null);

    /**
     * Created on the first getNotifications call, with this activity passed to the Notifications
     * constructor.
     */
    private final Lazy notifications;

    public ConfirmOrderActivity() {
        class NotificationsFactory extends Lambda<Notifications> implements Function0<Notifications> {

            @Override
            public final Notifications invoke() {
                return new Notifications(ConfirmOrderActivity.this);
            }

            NotificationsFactory() {
                super(0);
            }
        }

        notifications = LazyKt.lazy(new NotificationsFactory());
    }

    private final Notifications getNotifications() {
        return (Notifications) notifications.getValue();
    }

    /**
     * Returns null if the tagged fragment is missing or does not implement ContentSource.
     */
    private final ContentSource findOrderInfoFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("order_info_fragment");
        if (!(fragment instanceof ContentSource)) {
            fragment = null;
        }
        return (ContentSource) fragment;
    }

    private final void addOrderInfoFragment() {
        CurrentOrderFragment fragment = CurrentOrderFragment.Companion.newInstance(true);
        // This tag must match the one findOrderInfoFragment looks up, or updates never reach the
        // fragment.
        ActivityHelper.addFragment(this, R.id.fl_confirm_order_container, fragment, false, "order_info_fragment");
    }

    /**
     * Shows an enabled back navigation on a flat toolbar and removes any sheet listener. It does
     * nothing when no controller exists.
     */
    private final ToolbarController configureSheet() {
        ToolbarController toolbarController = this.toolbarController;
        if (toolbarController != null) {
            toolbarController.setBackEnabled(true);
            toolbarController.setNavigationVisible(true);
            toolbarController.setElevated(false);
            toolbarController.setSheetListener(null);
        }
        return toolbarController;
    }

    @Override
    public void onOrderArgsReceived(RequestResult args) {
        Intrinsics.checkNotNullParameter(args, "args");

        ContentSource contentSource = findOrderInfoFragment();
        if (contentSource != null)
            contentSource.onOrderArgsReceived(args);
        // Checked after forwarding, so the fragment still receives the last update before the
        // activity closes.
        if (!AppState.isOrderActive) {
            finish();
        }
    }

    @Override
    public void onOrderDismissed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.prepare(this);
        // The lazy notifications object is created here on first access and started before the
        // layout is set.
        getNotifications().start();

        setContentLayoutWithOptions(R.layout.activity_confirm_order, true, true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // After recreation the fragment manager restores the tagged fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            addOrderInfoFragment();
        }

        configureSheet();
    }

    @Override
    public void clearSheetListener() {
        ToolbarController toolbarController = this.toolbarController;
        if (toolbarController != null)
            toolbarController.setSheetListener(null);
    }

    public static final class Companion {

        private Companion() {}

        public final Intent newIntent(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");

            // An empty Pair array means the intent carries no extras.
            return ActivityLauncher.createIntent(context, ConfirmOrderActivity.class, new Pair[0]);
        }

        /**
         * The marker argument is ignored, and the static Companion field is built through this
         * constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
