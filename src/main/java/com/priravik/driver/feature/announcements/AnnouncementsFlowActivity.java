/*
 * Shows the announcements screen. Callers open it through the static start method or the
 * companion's launch, and both start it with no extras. onCreate only inflates the layout through
 * the base class, passing two option flags whose meaning lives there.
 */
package com.priravik.driver.feature.announcements;

import android.content.Context;
import android.os.Bundle;

import com.priravik.R;
import com.priravik.driver.ui.activities.BaseActivity;
import com.priravik.driver.util.ActivityLauncher;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AnnouncementsFlowActivity extends BaseActivity {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public final void launch(Context context) {
            // The empty pair array means the intent carries no extras.
            ActivityLauncher.startActivity(context, AnnouncementsFlowActivity.class, new Pair[0]);
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentLayoutWithOptions(R.layout.activity_announcements_flow, false, true);
    }

    public static final void start(Context context) {
        Companion.launch(context);
    }
}
