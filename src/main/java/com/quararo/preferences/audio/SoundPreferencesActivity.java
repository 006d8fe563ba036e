/*
 * Shows the sound settings screen. On a fresh start it records a screen view and puts a
 * SoundSettingsFragment in the container, and on every creation it sets up the toolbar. The
 * toolbar's restore-defaults item opens a confirmation dialog. Confirming resets SoundSettings,
 * has the ServiceManager reload its settings, publishes a message event and closes the screen.
 * Both public fields must be assigned before these paths run, because their getters throw while
 * the fields are null.
 */
package com.quararo.preferences.audio;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import analytics.AnalyticsTracker;

import appres.AppIds;

import audiores.AudioIds;
import audiores.AudioLayouts;
import audiores.AudioMenus;

import com.priravik.driver.service.ServiceManager;

import dialogs.ConfirmDialog;

import eventmodel.AppEvent;

import events.AppEventPublisher;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import settings.SoundSettings;

import strings.AppStrings;

import ui.ToolbarHelper;

public final class SoundPreferencesActivity extends PreferencesBaseActivity {
    /**
     * Read through getAnalytics on a fresh onCreate and on each restore click or confirm.
     */
    public AnalyticsTracker analytics;
    public AppEventPublisher appEvent;

    /**
     * Only the positive button gets an action here, and the cancel button is given no handler.
     */
    private final void showRestoreConfirmation() {
        new ConfirmDialog.Builder(this).title(AppStrings.restore_defaults_title).message(AppStrings.restore_defaults_message).positiveButton(AppStrings.restore)
                .onPositive(new Function0<Unit>() {
                    // Resets the sound settings, reloads them and tells the user
                    @Override
                    public Unit invoke() {
                        getAnalytics().trackRestoreConfirmed();
                        // Defaults are written before the reload below, so the service reloads
                        // only after the reset.
                        SoundSettings.restoreDefaults(SoundPreferencesActivity.this);
                        ServiceManager.getInstance(getApplicationContext())
                                .reloadSettings();
                        AppEventPublisher appEvent = getAppEvent();
                        String string = getString(AppStrings.Restored);
                        appEvent.publish(new AppEvent.ShowMessage(string));
                        // The screen closes only after the message event has been published.
                        finish();
                        return Unit.INSTANCE;
                    }
                })
                .negativeButton(AppStrings.cancel).show(dialogHost);
    }

    private final Toolbar findToolbar() {
        // The cast assumes the view with this id is a Toolbar.
        View findViewById = findViewById(AppIds.toolbar);
        return (Toolbar) findViewById;
    }

    private final void setupToolbar() {
        ui.ToolbarHelper.configure(findToolbar(), AppStrings.sound_preferences_title, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        onBackPressed();
                        return Unit.INSTANCE;
                    }
                }
                , AudioMenus.sound_preferences);

        final SoundPreferencesActivity activity = this;
        // The click listener is attached after configure, on the same toolbar view looked up
        // again.
        findToolbar().setOnMenuItemClickListener((MenuItem item) -> onToolbarMenuItemClick(activity, item));
    }

    private static final boolean onToolbarMenuItemClick(SoundPreferencesActivity activity, MenuItem item) {
        // Returning true marks the restore item as handled, and any other item id returns false.
        if (item.getItemId() == AudioIds.restore_defaults) {
            activity.getAnalytics().trackRestoreClicked();
            activity.showRestoreConfirmation();
            return true;
        }
        return false;
    }

    public final AnalyticsTracker getAnalytics() {
        AnalyticsTracker analyticsTracker = this.analytics;
        if (analyticsTracker != null) {
            return analyticsTracker;
        }
        // This throws an exception that names the field, so the return below is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("analytics");
        return null;
    }

    public final AppEventPublisher getAppEvent() {
        AppEventPublisher appEventPublisher = this.appEvent;
        if (appEventPublisher != null) {
            return appEventPublisher;
        }
        Intrinsics.throwUninitializedPropertyAccessException("appEvent");
        return null;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // If the layout call reports false, the fragment and toolbar are not set up.
        if (!setContentLayout(AudioLayouts.activity_sound_preferences)) {
            return;
        }
        // A saved bundle means the screen was recreated, so the fragment manager restores the
        // fragment and the screen view is not tracked again.
        if (bundle == null) {
            getAnalytics().trackScreenShown();
            getSupportFragmentManager().beginTransaction().replace(AudioIds.container, new SoundSettingsFragment()).commit();
        }
        setupToolbar();
    }
}
