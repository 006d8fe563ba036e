/*
 * Shows the driver's profile by requesting it from the server and splitting the returned key/value
 * items. Call sign, account, balance and additional balance go into fixed header views, and every
 * other item goes into a list. An application version row is appended to that list. The add-funds
 * button is shown when the account item's flag is "1". It opens AddFundsActivity, and a successful
 * return reloads the profile. For short driver logins or debug access, seven quick taps on the
 * avatar turn developer mode on through a service picker, or off when it is already on.
 */
package com.priravik.driver.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priravik.driver.R;
import com.priravik.driver.app.ApiResult;
import com.priravik.driver.app.AppConfig;
import com.priravik.driver.app.AppState;
import com.priravik.driver.app.DialogStrings;
import com.priravik.driver.app.ProfileHelper;
import com.priravik.driver.app.ViewUtils;
import com.priravik.driver.model.BindingItem;
import com.priravik.driver.network.ApiRequest;
import com.priravik.driver.ui.adapters.ProfileAdapter;
import com.priravik.driver.ui.controls.CircleImageView;
import com.priravik.driver.ui.controls.FloatingActionButton;
import com.priravik.driver.ui.dialogs.DialogHelper;
import com.priravik.driver.ui.dialogs.Toaster;
import com.priravik.driver.util.TimerHelper;

import java.util.TimerTask;

public class ProfileActivity extends BaseActivity {
    /**
     * Counts avatar taps; a timer task resets it to zero 500 ms after the most recent tap that
     * scheduled one.
     */
    private int avatarTapCount = 0;
    /**
     * Set while items are routed and read afterwards to choose the additional-balance container's
     * visibility; reset each time so the next load starts from false.
     */
    private boolean dopBalanceShown = false;
    private TimerTask tapResetTask;
    private ListView infoListView;
    private ProfileAdapter<BaseActivity> profileAdapter;
    private TextView csKeyView;
    private TextView csValueView;
    private TextView accountKeyView;
    private TextView accountValueView;
    private TextView balanceKeyView;
    private TextView balanceValueView;
    private TextView dopBalanceKeyView;
    private TextView dopBalanceValueView;
    private LinearLayout dopBalanceContainer;
    private FloatingActionButton addFundsButton;
    private CircleImageView avatarView;

    /**
     * isDeveloper is the current state and the stored flag becomes its opposite; a service index
     * is saved only when turning developer mode on.
     */
    private void saveDeveloperMode(boolean isDeveloper, int service) {
        final SharedPreferences.Editor editor = getAppPrefs().edit();
        editor.putBoolean("is_developer", !isDeveloper);
        if (!isDeveloper) {
            editor.putInt("current_developer_service", service);
        }
        editor.apply();
        Toaster.show(ProfileActivity.this, isDeveloper ?
                "You are not now a developer :(" : "You are now a developer :D", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 209:
                if (resultCode == RESULT_OK) {
                    // Besides reloading this screen, the shared ProfileHelper is reloaded too when
                    // it is present.
                    loadProfile();
                    final ProfileHelper profileHelper = getProfileHelper();
                    if (profileHelper != null)
                        profileHelper.reload();
                }
        }
    }

    private void loadProfile() {
        new ApiRequest<BindingItem[]>(this, BindingItem[].class) {{
            registerRequest(this);
        }

            @Override
            protected void onResult(BindingItem[] result, ApiResult status) {
                if (!isDestroyed && profileAdapter != null) {
                    unregisterRequest(this);
                    setLoading(false);
                    // A response with two or fewer items is treated as an error, as are a failed
                    // status and a null result.
                    if (!status.success || result == null || result.length <= 2) {
                        onError(status);
                        return;
                    }
                    // Existing rows are cleared first, so a reload does not duplicate the list.
                    if (profileAdapter.getCount() > 0)
                        profileAdapter.items.clear();
                    for (BindingItem item : result) {
                        // Keys are matched case-insensitively; an item whose header views are null
                        // is dropped rather than listed, and items with an empty key always go to
                        // the list.
                        if (!TextUtils.isEmpty(item.key) && "driver_callsign".equals(item.key.toLowerCase())) {
                            if (csKeyView == null || csValueView == null)
                                continue;
                            csKeyView.setText(item.title);
                            csValueView.setText(item.value);
                        } else if (!TextUtils.isEmpty(item.key) && "driver_account".equals(item.key.toLowerCase())) {
                            if (accountKeyView == null || accountValueView == null)
                                continue;
                            accountKeyView.setText(item.title);
                            accountValueView.setText(item.value);
                            // Any flag other than "1", including null, hides the add-funds button.
                            if ("1".equals(item.flag))
                                addFundsButton.setVisibility(View.VISIBLE);
                            else
                                addFundsButton.setVisibility(View.GONE);
                        } else if (!TextUtils.isEmpty(item.key) && "driver_balance".equals(item.key.toLowerCase())) {
                            if (balanceKeyView == null || balanceValueView == null)
                                continue;
                            balanceKeyView.setText(item.title);
                            balanceValueView.setText(item.value);
                        } else if (!TextUtils.isEmpty(item.key) && "driver_balance_dop".equals(item.key.toLowerCase())) {
                            if (dopBalanceKeyView == null || dopBalanceValueView == null)
                                continue;
                            dopBalanceShown = true;
                            dopBalanceKeyView.setText(item.title);
                            dopBalanceValueView.setText(item.value);
                        } else {
                            profileAdapter.items.add(item);
                        }
                    }
                    // If no additional-balance item arrived in this response, the container is
                    // hidden again.
                    if (dopBalanceShown) {
                        dopBalanceShown = false;
                        dopBalanceContainer.setVisibility(View.VISIBLE);
                    } else {
                        dopBalanceContainer.setVisibility(View.GONE);
                    }

                    final BindingItem vItem = new BindingItem();
                    vItem.key = "app_version";
                    vItem.title = getString(R.string.ApplicationVersion);
                    // If the package lookup throws, the value stays empty and the error string is
                    // shown in its place.
                    try {
                        final PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        vItem.value = packageInfo.versionName + " (" + packageInfo.versionCode + ")";
                    } catch (Throwable ignored) {
                    }
                    if (TextUtils.isEmpty(vItem.value))
                        vItem.value = getString(R.string.ErrorExcl);
                    profileAdapter.items.add(vItem);

                    profileAdapter.notifyDataSetChanged();
                }
            }
        }.requestProfile();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.profile);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        infoListView = null;
        profileAdapter = null;
        csKeyView = null;
        csValueView = null;
        accountKeyView = null;
        accountValueView = null;
        balanceKeyView = null;
        balanceValueView = null;
        addFundsButton = null;
        dopBalanceKeyView = null;
        dopBalanceValueView = null;
        dopBalanceContainer = null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isReady) {
            setToolbarTitle(R.string.DriverInfo);
            infoListView = (ListView) findViewById(R.id.listview);
            profileAdapter = new ProfileAdapter<BaseActivity>(this, new RefreshCallback() {
                @Override
                public void onRefresh() {
                    loadProfile();
                }
            });
            infoListView.setAdapter(profileAdapter);
            infoListView.setScrollbarFadingEnabled(false);
            infoListView.setItemsCanFocus(false);
            setLoading(true);

            // Tap handling is attached only for a non-empty login of three characters or fewer, or
            // when AppState reports debug access.
            if ((!TextUtils.isEmpty(AppState.driverLogin) &&
                    AppState.driverLogin.length() <= 3) ||
                    AppState.hasDebugAccess(this)) {
                avatarView = (CircleImageView) findViewById(R.id.face);
                // Seven quick taps on the avatar toggle developer mode
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        avatarTapCount++;
                        // Taps after the seventh are ignored until the reset task sets the count
                        // back to zero.
                        if (avatarTapCount > 7)
                            return;

                        // On the seventh tap, a disabled developer mode opens the service picker
                        // and returns without scheduling a reset. An enabled developer mode is
                        // turned off at once.
                        if (avatarTapCount == 7) {
                            if (!getAppPrefs().getBoolean("is_developer", false)) {
                                try {
                                    DialogInterface.OnClickListener listener = new DeveloperDialogListener();
                                    AlertDialog.Builder builder =
                                            new AlertDialog.Builder(getDialogContext());
                                    builder.setItems(DialogStrings.developerServices, listener);
                                    builder.setOnCancelListener(new DialogCancelListener());
                                    builder.setCancelable(false);
                                    AlertDialog dialog = builder.show();
                                    trackDialog(dialog);
                                    DialogHelper.setup(ProfileActivity.this, dialog);
                                    DialogHelper.applyDefaults(dialog);
                                    DialogHelper.setAnimated(dialog, false);
                                    DialogHelper.setTheme((Dialog) dialog, AppConfig.dialogTheme);
                                    // A BadTokenException returns quietly; any other failure while
                                    // showing the dialog reports an unknown error.
                                    return;
                                } catch (WindowManager.BadTokenException e) {
                                    return;
                                } catch (Throwable e) {
                                    showUnknownError();
                                    return;
                                }
                            } else {
                                saveDeveloperMode(true, 0);
                            }
                        }
                        if (tapResetTask != null) {
                            tapResetTask.cancel();
                            tapResetTask = null;
                            TimerHelper.cancelAll();
                        }
                        // The task first runs 500 ms after this tap and cancels itself on that
                        // run, so each tap must follow the previous one within half a second.
                        TimerHelper.schedule(tapResetTask = new TimerTask() {
                            @Override
                            public void run() {
                                avatarTapCount = 0;
                                cancel();
                            }
                        }, 500, 60 * 60000);
                    }
                });
            }

            csKeyView = (TextView) findViewById(R.id.csKey);
            csValueView = (TextView) findViewById(R.id.csValue);
            accountKeyView = (TextView) findViewById(R.id.accountKey);
            accountValueView = (TextView) findViewById(R.id.accountValue);
            balanceKeyView = (TextView) findViewById(R.id.balanceKey);
            balanceValueView = (TextView) findViewById(R.id.balanceValue);
            dopBalanceKeyView = (TextView) findViewById(R.id.dopBalanceKey);
            dopBalanceValueView = (TextView) findViewById(R.id.dopBalanceValue);
            dopBalanceContainer = (LinearLayout) findViewById(R.id.dopBalanceString);
            addFundsButton = (FloatingActionButton) findViewById(R.id.fab_addfunds);
            addFundsButton.setOnClickListener(new AddFundsClickListener());

            ViewUtils.applyFont(new TextView[]{csKeyView, csValueView, accountKeyView, accountValueView,
                    balanceKeyView, balanceValueView});
            loadProfile();
        }

    }

    public interface RefreshCallback {
        void onRefresh();
    }

    private class DeveloperDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // The chosen list position is stored as the developer service index; the current flag
            // is false here, so developer mode is switched on.
            saveDeveloperMode(getAppPrefs().getBoolean("is_developer", false), i);
        }
    }

    private class AddFundsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            try {
                // Request code 209 is the one onActivityResult handles; an OutOfMemoryError shows
                // a dedicated message, and other failures show a generic retry toast.
                startActivityForResult(new Intent(ProfileActivity.this, AddFundsActivity.class), 209);
            } catch (OutOfMemoryError e) {
                Toaster.show(ProfileActivity.this, AppState.outOfMemoryMessage, false);
            } catch (Throwable e) {
                Toaster.show(ProfileActivity.this,
                        R.string.ErrorTryAgain, false);
            }
        }
    }
}
