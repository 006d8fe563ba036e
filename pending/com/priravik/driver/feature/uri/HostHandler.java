package com.priravik.driver.feature.uri;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.priravik.R;
import com.priravik.driver.app.AppState2;
import com.priravik.driver.data.repository.HostRepository;
import com.priravik.driver.feature.dialog.builder.AlertDialogBuilder;
import com.priravik.driver.utils.AppConfig;
import com.priravik.driver.utils.ThemeResolver;

import java.util.List;

import n.a0.d.m_2;
import n.a0.d.n_2;
import n.f;
import n.g;
import n.u;

import ru.priravik.tools.UiHandler;

public final class HostHandler extends AppCompatActivity {
    private final f hostRepo;

    public static final Launcher LAUNCHER = new Launcher(null);

    public HostHandler() {
        super();
        n.a0.c.a<q.a.b.f.a> parameters = q.a.b.f.b.a();
        this.hostRepo = g.a(new HostServiceFactory(this, "", null, parameters));
    }

    public static final class Launcher {
        private Launcher() {
        }

        public final void launch(Context context, List<String> list) {
            try {
                m_2.d(context, "context");
                m_2.d(list, "list");
                Intent parseUri = Intent.parseUri(buildUri(list), 0);
                parseUri.setPackage(AppConfig.instance.current().packageName());
                try {
                    n.m_2.a companion = n.m_2.b;
                    context.startActivity(parseUri);
                    n.m_2.b(u.a);
                } catch (Throwable th) {
                    n.m_2.a companion = n.m_2.b;
                    n.m_2.b(n.n_2.a(th));
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        private final String buildUri(List<String> list) {
            return "exampleapp://app?action=addhost&silent&hosts=" + Uri.encode(n.v.h_2.I(list, null, null, null, 0, null, null, 63, null));
        }

        public Launcher(n.a0.d.g marker) {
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

    private final u applyHostsFromIntent() {
        String stringExtra = getIntent().getStringExtra("hosts");
        if (stringExtra == null) {
            return null;
        }
        List<String> split = n.h0.g.f0(stringExtra, new String[]{","}, false, 0, 6, null);
        if (split == null) {
            return null;
        }
        getHostRepository().saveHosts(split);
        return u.a;
    }

    private final void applyHostsSilently() {
        applyHostsFromIntent();
        if (AppState2.hostsApplied) {
            UiHandler.postDelayed(new OpenAppTask(this), 200L);
        }
        finish();
    }

    private final void showApplySettingsDialog() {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
        alertDialogBuilder.setMessage(R.string.message_apply_new_settings);
        alertDialogBuilder.setPositiveText(R.string.Yes);
        alertDialogBuilder.setPositiveAction(new ApplyAction(this));
        alertDialogBuilder.setNegativeAction(new CancelAction(this));
        alertDialogBuilder.setDismissAction(new DismissAction(this));
        AlertDialogBuilder.show$default(alertDialogBuilder, null, 1, null);
    }

    private final void openAppAndFinish() {
        if (!AppState2.hostsApplied) {
            UriNavigator.openApp$default(this, false, false, 6, null);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTheme(ThemeResolver.resolveTheme(this, true));
        if (getIntent().hasExtra("hosts")) {
            if (!getIntent().hasExtra("silent")) {
                showApplySettingsDialog();
            } else {
                applyHostsSilently();
            }
        } else {
            openAppAndFinish();
        }
    }

    public static final u applyHosts(HostHandler hostHandler) {
        return hostHandler.applyHostsFromIntent();
    }

    public static final void finishOpeningApp(HostHandler hostHandler) {
        hostHandler.openAppAndFinish();
    }

    public final class ApplyAction extends n_2 implements n.a0.c.a {

        final HostHandler host;

        public ApplyAction(HostHandler hostHandler) {
            super(0);
            this.host = hostHandler;
        }

        @Override
        public Object a() {
            applyAndOpen();
            return u.a;
        }

        public final void applyAndOpen() {
            HostHandler.applyHosts(this.host);
            UiHandler.postDelayed(new OpenAppAfterApplyTask(this.host), 200L);
        }
    }

    public final class OpenAppTask implements Runnable {

        final Object host;

        public OpenAppTask(Object obj) {
            this.host = obj;
        }

        @Override
        public final void run() {
            UriNavigator.openApp$default((HostHandler) this.host, false, false, 6, null);
        }
    }

    public final class CancelAction extends n_2 implements n.a0.c.a {

        final HostHandler host;

        public CancelAction(HostHandler hostHandler) {
            super(0);
            this.host = hostHandler;
        }

        @Override
        public Object a() {
            finishOpening();
            return u.a;
        }

        public final void finishOpening() {
            HostHandler.finishOpeningApp(this.host);
        }
    }

    public final class DismissAction extends n_2 implements n.a0.c.a {

        final HostHandler host;

        public DismissAction(HostHandler hostHandler) {
            super(0);
            this.host = hostHandler;
        }

        @Override
        public Object a() {
            finishOpening();
            return u.a;
        }

        public final void finishOpening() {
            HostHandler.finishOpeningApp(this.host);
        }
    }

    public final class OpenAppAfterApplyTask implements Runnable {

        final Object host;

        public OpenAppAfterApplyTask(Object obj) {
            this.host = obj;
        }

        @Override
        public final void run() {
            UriNavigator.openApp$default((HostHandler) this.host, false, false, 6, null);
        }
    }
}
