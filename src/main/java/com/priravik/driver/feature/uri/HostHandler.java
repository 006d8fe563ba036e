/*
 * Receives host-list updates and other deep-link requests, and lets other code send such an
 * update. Launcher builds an "addhost" URI that holds a comma-joined host list and starts it
 * inside the configured app package. onCreate copies that URI's query parameters into the intent
 * extras and then branches on the extras. A hosts extra is saved through the lazily resolved
 * HostRepository, either at once when "silent" is present or after the user confirms a dialog.
 * Whether the app is then opened, and when, depends on AppState.hostsApplied. Order and shared
 * intercity actions go to their own screens.
 */
package com.priravik.driver.feature.uri;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.priravik.R;
import com.priravik.driver.app.AppState;
import com.priravik.driver.data.repository.HostRepository;
import com.priravik.driver.feature.dialog.builder.AlertDialogBuilder;
import com.priravik.driver.utils.AppConfig;
import com.priravik.driver.theme.ThemeResolver;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import org.koin.core.parameter.ParametersHolder;
import org.koin.core.parameter.ParametersHolderKt;

import ru.priravik.tools.UiThread;

public final class HostHandler extends AppCompatActivity {
    /**
     * Resolved on the first getHostRepository call through HostServiceFactory, so the repository
     * is looked up only when hosts are actually saved.
     */
    private final Lazy hostRepo;

    public static final Launcher LAUNCHER = new Launcher(null);

    public HostHandler() {
        super();
        Function0<ParametersHolder> parameters = () -> ParametersHolderKt.emptyParametersHolder();
        this.hostRepo = LazyKt.lazy(new HostServiceFactory(this, "", null, parameters));
    }

    public static final class Launcher {
        private Launcher() {
        }

        /**
         * A failure inside startActivity, such as no activity matching the intent, is swallowed
         * and the caller sees nothing. Only an error from parseUri escapes, and sneakyThrow
         * rethrows it unchanged.
         */
        public final void launch(Context context, List<String> list) {
            try {
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(list, "list");
                Intent parseUri = Intent.parseUri(buildUri(list), 0);
                // Pinning the package keeps the intent from resolving to another app that handles
                // the same scheme.
                parseUri.setPackage(AppConfig.instance.current().packageName());
                try {
                    context.startActivity(parseUri);
                } catch (Throwable th) {
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        /**
         * Example: ["a.com", "b.com"] joins to "a.com,b.com", and Uri.encode turns the comma into
         * %2C, giving hosts=a.com%2Cb.com, so the whole list stays one query value. The bare
         * "silent" parameter makes HostHandler skip its confirmation dialog.
         */
        private final String buildUri(List<String> list) {
            return "exampleapp://app?action=addhost&silent&hosts=" + Uri.encode(String.join(",", list));
        }

        /**
         * Constructor used by the static LAUNCHER field; the marker argument is ignored.
         */
        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        // Rethrows any throwable, checked ones from Intent.parseUri included, unchanged.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    private final HostRepository getHostRepository() {
        return (HostRepository) this.hostRepo.getValue();
    }

    /**
     * Returns null when there is no hosts extra and Unit after saving. The value was decoded by
     * getQueryParameter in onCreate, so "a.com,b.com" splits into two hosts. Empty pieces are
     * kept, so "a,,b" saves ["a", "", "b"].
     */
    private final Unit applyHostsFromIntent() {
        String stringExtra = getIntent().getStringExtra("hosts");
        if (stringExtra == null) {
            return null;
        }
        List<String> split = StringsKt.split(stringExtra, new String[]{","}, false, 0);
        if (split == null) {
            return null;
        }
        getHostRepository().saveHosts(split);
        return Unit.INSTANCE;
    }

    /**
     * Saves the hosts without asking, and schedules opening the app only when
     * AppState.hostsApplied is set. The activity finishes at once, and the posted task still holds
     * this instance.
     */
    private final void applyHostsSilently() {
        applyHostsFromIntent();
        if (AppState.hostsApplied) {
            UiThread.postDelayed(new OpenAppTask(this), 200L);
        }
        finish();
    }

    /**
     * Yes saves the hosts and opens the app, while the negative button and dismissal both end in
     * openAppAndFinish without saving.
     */
    private final void showApplySettingsDialog() {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
        alertDialogBuilder.setMessage(R.string.message_apply_new_settings);
        alertDialogBuilder.setPositiveText(R.string.Yes);
        alertDialogBuilder.setPositiveAction(new ApplyAction(this));
        alertDialogBuilder.setNegativeAction(new CancelAction(this));
        alertDialogBuilder.setDismissAction(new DismissAction(this));
        alertDialogBuilder.show();
    }

    /**
     * Opens the app directly only while AppState.hostsApplied is false, and finishes in either
     * case.
     */
    private final void openAppAndFinish() {
        if (!AppState.hostsApplied) {
            UriNavigator.openApp(this);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTheme(ThemeResolver.resolveTheme(this, true));
        Uri link = getIntent().getData();
        // Copies every query parameter into the extras, so links and intents that already carry
        // extras go through the same checks below. getQueryParameterNames throws for an opaque URI
        // such as mailto:, hence the isHierarchical test.
        if (link != null && link.isHierarchical()) for (String name : link.getQueryParameterNames()) getIntent().putExtra(name, link.getQueryParameter(name));
        // Hosts are checked before any action, so an intent carrying hosts is treated as a host
        // update whatever its action is.
        if (getIntent().hasExtra("hosts")) {
            if (!getIntent().hasExtra("silent")) {
                showApplySettingsDialog();
            } else {
                applyHostsSilently();
            }
        } else if ("openorder".equals(getIntent().getStringExtra("action"))) {
            // An order link (the offer notification's): the order card, with the link's id, source and request.
            startActivity(new Intent(this, com.priravik.driver.feature.order.OrderActivity.class).putExtras(getIntent()));
            finish();
        } else if ("sharedintercity".equals(getIntent().getStringExtra("action"))) {
            // The shared intercity link (orderId, hasOrder): its entry opens the trips, or the order.
            String orderId = getIntent().getStringExtra("orderId");
            // A missing or non-numeric orderId becomes -1, and hasOrder is true only for the exact
            // text "true". This branch does not finish, because the activity stays as the host of
            // the added fragment.
            Bundle args = new sharedintercity.EntrySharedIntercityArgs(orderId == null ? -1L : parseOrderId(orderId), "true".equals(getIntent().getStringExtra("hasOrder"))).toBundle();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, com.quararo.shared_intercity.EntrySharedIntercityFragment.class, args).commit();
        } else {
            openAppAndFinish();
        }
    }

    /**
     * "123" gives 123, while "12a" or a value beyond the long range gives -1.
     */
    private static long parseOrderId(String orderId) {
        try {
            return Long.parseLong(orderId);
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    /**
     * Static bridges that let the inner callback classes reach the private methods.
     */
    public static final Unit applyHosts(HostHandler hostHandler) {
        return hostHandler.applyHostsFromIntent();
    }

    public static final void finishOpeningApp(HostHandler hostHandler) {
        hostHandler.openAppAndFinish();
    }

    public final class ApplyAction extends Lambda implements Function0 {

        final HostHandler host;

        public ApplyAction(HostHandler hostHandler) {
            super(0);
            this.host = hostHandler;
        }

        @Override
        public Object invoke() {
            applyAndOpen();
            return Unit.INSTANCE;
        }

        /**
         * Saves the hosts, then opens the app 200 ms later through the UI-thread queue.
         */
        public final void applyAndOpen() {
            HostHandler.applyHosts(this.host);
            UiThread.postDelayed(new OpenAppAfterApplyTask(this.host), 200L);
        }
    }

    /**
     * Runs after the activity has already finished, and only hands that instance to
     * UriNavigator.openApp.
     */
    public final class OpenAppTask implements Runnable {

        final Object host;

        public OpenAppTask(Object host) {
            this.host = host;
        }

        @Override
        public final void run() {
            UriNavigator.openApp((HostHandler) this.host);
        }
    }

    /**
     * Negative-button callback that leaves the saved hosts unchanged.
     */
    public final class CancelAction extends Lambda implements Function0 {

        final HostHandler host;

        public CancelAction(HostHandler hostHandler) {
            super(0);
            this.host = hostHandler;
        }

        @Override
        public Object invoke() {
            finishOpening();
            return Unit.INSTANCE;
        }

        public final void finishOpening() {
            HostHandler.finishOpeningApp(this.host);
        }
    }

    /**
     * Dismiss callback, with the same result as cancelling.
     */
    public final class DismissAction extends Lambda implements Function0 {

        final HostHandler host;

        public DismissAction(HostHandler hostHandler) {
            super(0);
            this.host = hostHandler;
        }

        @Override
        public Object invoke() {
            finishOpening();
            return Unit.INSTANCE;
        }

        public final void finishOpening() {
            HostHandler.finishOpeningApp(this.host);
        }
    }

    public final class OpenAppAfterApplyTask implements Runnable {

        final Object host;

        public OpenAppAfterApplyTask(Object host) {
            this.host = host;
        }

        @Override
        public final void run() {
            UriNavigator.openApp((HostHandler) this.host);
        }
    }
}
