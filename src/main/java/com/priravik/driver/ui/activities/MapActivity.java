/*
 * Shows a map in one of two modes chosen by the "type" extra: the location of a driver by
 * callsign, or a panic alarm polled from the server. In panic mode a PollTimerTask repeatedly
 * starts LoadAlarmHelper. Its result either closes the screen when the alarm has ended, or fills
 * the message panel and the alarm layer. The map is set up asynchronously: onResume shows the map
 * or a permission fragment, and onMapReady either places the location marker or replays an alarm
 * that arrived before the map. Polling and the map reference exist only between onResume and
 * onPause, and three flags survive recreation through the saved state.
 */
package com.priravik.driver.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.transition.ChangeBounds;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.priravik.driver.R;
import com.priravik.driver.app.ApiResponse;
import com.priravik.driver.app.AppSettings;
import com.priravik.driver.app.Fonts;
import com.priravik.driver.app.RequestListener;
import com.priravik.driver.data.DriverHelper;
import com.priravik.driver.model.AlarmResponse;
import com.priravik.driver.model.CarLocation;
import com.priravik.driver.ui.fragments.MapFragment;
import com.priravik.driver.ui.interfaces.MapController;
import com.priravik.driver.ui.utils.Messages;
import com.priravik.driver.util.TaskScheduler;
import com.priravik.driver.util.analytics.Analytics;
import com.priravik.driver.util.analytics.events.EventParams;
import com.priravik.driver.util.map.AlarmLayer;
import com.priravik.driver.util.map.CameraPosition;
import com.priravik.driver.util.map.GeoPoint;
import com.priravik.driver.util.map.MapChecker;
import com.priravik.driver.util.map.layers.MarkerLayer;
import com.priravik.driver.widget.permission.PermissionFragment;

import java.util.TimerTask;

public class MapActivity extends BaseActivity implements MapFragment.MapReadyListener {

    public static void startPanic(Context context, String panicId) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("type", MapMode.PANIC);
        intent.putExtra("panic_id", panicId);
        // The new-task flag lets this be started from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startLocation(Context context, CarLocation location) {
        // Nothing opens when the map is neither available nor waiting for a permission.
        if (!MapChecker.isAvailable(context) && !MapChecker.needsPermission(context)) {
            return;
        }

        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("type", MapMode.LOCATION);
        intent.putExtra("callsign", location.callsign);

        GeoPoint markerLocation = null;
        // Both coordinates must be non-empty and parse as doubles. For example, "55.7" with "abc"
        // leaves markerLocation null, and the screen still opens, with no marker.
        if (!TextUtils.isEmpty(location.latitude) && !TextUtils.isEmpty(location.longitude)) {
            try {
                double lat = Double.valueOf(location.latitude);
                double lng = Double.valueOf(location.longitude);
                markerLocation = new GeoPoint(lat, lng);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        intent.putExtra("marker_location", markerLocation);

        context.startActivity(intent);
    }

    private String panicId;
    private String callsign;
    private GeoPoint markerLocation;

    /**
     * Non-null while polling is scheduled; startPolling and stopPolling check it, so repeated
     * calls to either do nothing.
     */
    private PollTimerTask pollTask;
    /**
     * Holds the negation of the last argument passed to setContentHidden, and is read by
     * onBackPressed.
     */
    private boolean contentHidden;
    /**
     * Makes the camera jump to the marker or alarm only once, not again after a resume or after
     * rotation.
     */
    private boolean cameraMovedToMarker = false;

    private MapController mapFragment;
    private View contentView;
    /**
     * An alarm that arrived while no map was attached, kept so that onMapReady can draw it.
     */
    private AlarmResponse pendingAlarm;
    private MapMode mapMode;

    /**
     * Makes the map-open analytics event fire once per screen, including across recreation.
     */
    private boolean needSendTabOpenEvent = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.activity_map);
        if(!ready) return;

        if (savedInstanceState != null) {
            needSendTabOpenEvent = savedInstanceState.getBoolean("NEED_SEND_TAB_OPEN_EVENT");
        }

        Intent intent = getIntent();
        if (intent != null) {
            mapMode = (MapMode) intent.getSerializableExtra("type");
            // Polling starts here and again in onResume; the null check in startPolling keeps it
            // to a single task.
            if (isPanicMode()) {
                panicId = intent.getStringExtra("panic_id");
                startPolling();
            } else {
                markerLocation = intent.getParcelableExtra("marker_location");
                callsign = intent.getStringExtra("callsign");
            }

            contentView = findViewById(R.id.content);
            setupTransition();
        } else {
            // Without an intent there is no mode, so the screen closes with an error.
            Messages.show(getActivityContext(), R.string.ErrorTryAgain, false);
            finish();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        String toolbarTitle;
        if (isPanicMode()) {
            toolbarTitle = getString(R.string.Alarm);
        } else {
            // In location mode the title is the driverLocation string formatted with the callsign.
            toolbarTitle = getString(R.string.driverLocation, callsign);
        }

        if (toolbar != null) {
            toolbar.showTitle(toolbarTitle);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        contentHidden = savedInstanceState.getBoolean("content_hidden");
        cameraMovedToMarker = savedInstanceState.getBoolean("camera_moved_to_marker");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("content_hidden", contentHidden);
        outState.putBoolean("camera_moved_to_marker", cameraMovedToMarker);
        outState.putBoolean("NEED_SEND_TAB_OPEN_EVENT", needSendTabOpenEvent);
    }

    @Override
    public void onBackPressed() {
        // When contentHidden is false, back leaves the screen. Otherwise setContentHidden(true)
        // resets bottomMargin to 0 and contentHidden to false, so the next back press exits.
        if (!contentHidden)
            super.onBackPressed();
        else {
            setContentHidden(true);
        }
    }

    @Override
    public void onMapReady(MapController fragment) {
        // The loading spinner is hidden once any map is ready.
        ru.priravik.tools.ViewUtils.setVisible(findViewById(R.id.mapLoadingProgress), false);
        mapFragment = fragment;

        // In location mode this only places the marker. In panic mode it acts only when an alarm
        // has already arrived through polling.
        if (!isPanicMode() && markerLocation != null) {
            MarkerLayer camera = mapFragment.getMarkerLayer();
            camera.setLocation(markerLocation);

            if (!cameraMovedToMarker) {
                camera.moveCamera();
                cameraMovedToMarker = true;
            }
        } else if (pendingAlarm != null) {
            showLocation(pendingAlarm);
            showAlarm(pendingAlarm);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the map is available, any permission fragment is removed and the map is shown.
        // Otherwise the spinner is hidden, and if a permission is what is missing, the map
        // fragment is swapped for the permission fragment.
        if (MapChecker.isAvailable(this)) {
            removeFragment("memory_permission_fragment");
            showMapFragment();
        } else {
            ru.priravik.tools.ViewUtils.setVisible(findViewById(R.id.mapLoadingProgress), false);
            if (MapChecker.needsPermission(this)) {
                removeFragment("map_fragment");
                PermissionFragment.show(getSupportFragmentManager(), R.id.fragment_container);
            }
        }

        if (isPanicMode()) {
            startPolling();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cleared so that polling results arriving while paused are stored in pendingAlarm instead
        // of being drawn.
        mapFragment = null;
        stopPolling();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stored panic entry is cleared whenever the screen is destroyed, in either mode.
        AppSettings.setPanic(getSettingsKey(), null);
    }

    private void setupTransition() {
        TransitionSet transition = new TransitionSet();
        ChangeBounds changeBounds = new ChangeBounds();
        changeBounds.addTarget(contentView);
        transition.addTransition(changeBounds);
    }

    /**
     * Passes the alarm to the alarm layer; the camera moves to it only once per screen.
     */
    private void showLocation(AlarmResponse response) {
        AlarmLayer mapFragment = this.mapFragment.getAlarmLayer();
        mapFragment.setAlarm(response);

        if (!cameraMovedToMarker) {
            mapFragment.moveCamera();
            cameraMovedToMarker = true;
        }
    }

    private void showAlarm(AlarmResponse response) {
        // An empty message means the alarm was cancelled, and status "0" means it ended with a
        // server message. Both cases clear the stored panic and close the screen.
        if (TextUtils.isEmpty(response.message)) {
            AppSettings.setPanic(getSettingsKey(), null);
            Messages.show(getActivityContext(), R.string.AlarmIsCanceled, false);
            finish();
            return;
        } else if ("0".equals(response.status)) {
            AppSettings.setPanic(getSettingsKey(), null);
            Messages.show(getActivityContext(), response.message, false);
            finish();
            return;
        }

        contentView.setVisibility(View.VISIBLE);
        // When a map can be shown, or will be once permission is granted, tapping the panel calls
        // setContentHidden(false), which moves the panel down by its own height.
        if (MapChecker.isAvailable(this) || MapChecker.needsPermission(this)) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setContentHidden(false);
                }
            });
        } else {
            // no map can be shown, so the message takes the whole screen
            findViewById(R.id.fragment_container).setVisibility(View.GONE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            contentView.setLayoutParams(params);
        }
        TextView messageTextView = (TextView) findViewById(R.id.text);
        Fonts.applyDefaultFont(new TextView[]{messageTextView});

        messageTextView.setText(response.message);
    }

    private void setContentHidden(boolean hide) {
        // hide=false sets contentHidden true and a negative bottom margin equal to the panel
        // height; hide=true sets contentHidden false and puts the margin back to 0. For a 300 px
        // panel, setContentHidden(false) gives bottomMargin -300.
        contentHidden = !hide;

        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.activity_content);
        // Captures the current layout so that the margin change below is animated.
        TransitionManager.beginDelayedTransition(viewGroup);

        // slides the content panel below the bottom edge or back into view
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(contentView.getLayoutParams());
        params.gravity = Gravity.BOTTOM;
        params.bottomMargin = hide ? 0 : -contentView.getHeight();
        contentView.setLayoutParams(params);
    }

    private void startPolling() {
        if (pollTask != null) return;
        pollTask = new PollTimerTask();
        // Runs the first poll at once, then repeats at the interval from
        // AppSettings.getPanicPollInterval().
        TaskScheduler.schedule(pollTask, 0L, AppSettings.getPanicPollInterval());
    }

    private void stopPolling() {
        if (pollTask == null) return;
        // Cancelling the task and clearing the field lets the next startPolling schedule a fresh
        // one.
        pollTask.cancel();
        pollTask = null;
        TaskScheduler.stop();
    }

    private boolean isPanicMode() {
        return mapMode == MapMode.PANIC;
    }

    private void showMapFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // The map opens centred on the last stored coordinates, at zoom level 12.
        GeoPoint center = new GeoPoint(AppSettings.lastLatitude, AppSettings.lastLongitude);
        CameraPosition mapPosition = new CameraPosition(center, 12.0);

        MapFragment mapFragment = MapFragment.obtain(fm, mapPosition);
        mapFragment.setMapReadyListener((MapFragment.MapReadyListener) this);
        MapFragment.show(fm, mapFragment, R.id.fragment_container);

        if (needSendTabOpenEvent) {
            // The flag is cleared before logging, so a later onResume does not send the event
            // again.
            needSendTabOpenEvent = false;
            EventParams params = EventParams.of("name", this.getClass().getSimpleName());
            Analytics.getInstance().logEvent("pMapTabOpen", params);
        }
    }

    private void removeFragment(String tag) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment oldFragment = manager.findFragmentByTag(tag);
        // A tag with no attached fragment makes this do nothing.
        if (oldFragment != null) {
            manager.beginTransaction().remove(oldFragment).commit();
        }
    }

    public enum MapMode {
        PANIC, LOCATION
    }

    class PollTimerTask extends TimerTask {
        @Override
        public void run() {
            // Each tick starts a new request for the same panicId; the results come back through
            // LoadAlarmHelper.onResult.
            new LoadAlarmHelper(MapActivity.this).requestPanic(panicId);
        }
    }

    private class LoadAlarmHelper extends DriverHelper<AlarmResponse> {
        LoadAlarmHelper(RequestListener listener) {
            super(listener, AlarmResponse.class);
        }

        @Override
        protected void onResult(AlarmResponse response, ApiResponse apiResponse) {
            super.onResult(response, apiResponse);

            // On success with a body, the ended-alarm cases are handled first. Then the message is
            // shown, and the alarm is either drawn on the map or kept in pendingAlarm until
            // onMapReady.
            if (apiResponse.success && response != null) {
                if (TextUtils.isEmpty(response.message)) {
                    AppSettings.setPanic(getContext(), null);
                    Messages.show(getActivityContext(), R.string.AlarmIsCanceled, false);
                    finish();
                    return;
                } else if ("0".equals(response.status)) {
                    AppSettings.setPanic(getContext(), null);
                    Messages.show(getActivityContext(), response.message, false);
                    finish();
                    return;
                }

                showAlarm(response);

                if (mapFragment != null) {
                    showLocation(response);
                } else {
                    pendingAlarm = response;
                }
            } else {
                // A failed response, or a null body, goes to the base error handler, and polling
                // continues.
                handleError(apiResponse);
            }
        }
    }
}
