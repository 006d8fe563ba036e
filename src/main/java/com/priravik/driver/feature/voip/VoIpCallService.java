/*
 * Runs incoming VoIP calls as a foreground service on top of BaseCallService. onIncomingCall
 * records the start times, registers media buttons and opens the call screen. If that fails it
 * falls back to updateCallForKeyguard, which rings, vibrates, then shows a notification or
 * schedules the call screen. Notification buttons broadcast END_CALL or ACCEPT_CALL to
 * VoIpActionsReceiver, which restarts the service with that action for onStartCommand. Call events
 * from the library reach CallEventListener and are posted to the service handler, where ringing
 * stops before the base handler runs.
 */
package com.priravik.driver.feature.voip;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.priravik.R;
import com.priravik.driver.app.AppState;
import com.priravik.driver.app.PermissionPrefs;
import com.priravik.driver.core.analytics.Analytics;
import com.priravik.driver.utils.AppContextWrapper;

import kotlin.Unit;

import ru.priravik.tools.Logger;
import ru.priravik.tools.permission.PermissionUtils;
import ru.priravik.voiplib.BaseCallService;
import ru.priravik.voiplib.CallListener;
import ru.priravik.voiplib.VoipCall;
import ru.priravik.voiplib.call.CallHelpers;
import ru.priravik.voiplib.call.CallListenerAdapter;
import ru.priravik.voiplib.call.CallManager;
import ru.priravik.voiplib.call.CallStates;
import ru.priravik.voiplib.call.MediaButtonHandler;

public final class VoIpCallService extends BaseCallService implements MediaButtonHandler.Listener {
    /**
     * Read as wait 0, vibrate 500 ms, pause 750 ms, vibrate 500 ms. With repeat index 2 the pause
     * and second buzz loop until cancel is called.
     */
    private static final long[] vibratePattern;
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no service instance is
     * alive.
     */
    public static VoIpCallService instance;
    /**
     * Monotonic timestamp from elapsedRealtime taken in onIncomingCall, unaffected by wall-clock
     * changes.
     */
    private long callStartElapsed;
    /**
     * Wall-clock start used as the notification chronometer base; it stays 0 until onIncomingCall
     * runs.
     */
    private long callStartTime;
    /**
     * The ringtone last started, or null; its isPlaying check keeps repeated calls from restarting
     * the sound.
     */
    private Ringtone ringtone;
    private CallListener callEventListener = new CallEventListener();

    public static final class VoIpActionsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards only the action to the service; onStartCommand then handles it in
            // handleNotificationAction.
            if (context != null && intent != null) {
                Intent intent2 = new Intent(context, VoIpCallService.class);
                intent2.setAction(intent.getAction());
                context.startService(intent2);
            }
        }
    }

    /**
     * Returns true when the intent carried END_CALL or ACCEPT_CALL, so onStartCommand skips the
     * base handling. Any other or missing action returns false.
     */
    private final boolean handleNotificationAction(Intent intent) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        if (action == null) {
            return false;
        }
        // The hash comparison is a quick first filter, and equals confirms the match in case
        // another string shares the hash.
        int hashCode = action.hashCode();
        if (hashCode == -1757750430) {
            if (!action.equals("END_CALL")) {
                return false;
            }
            try {
                VoipCall call = getCallManager().getCurrentCall();
                if (call != null) {
                    call.hangup();
                }
            } catch (Exception unused) {
                Logger.log("VoIP", "handleNotificationAction: ACTION_END_CALL");
            } finally {
                // Runs even when hangup threw, and logs a reject only when the call is still in
                // the ringing state afterwards.
                if (CallStates.getState(getCallManager().getCurrentCall()) == 5) {
                    Analytics.getInstance().logEvent("sSipCallReject");
                }
            }
            return true;
        } else if (hashCode != -1484265675 || !action.equals("ACCEPT_CALL")) {
            return false;
        } else {
            try {
                VoipCall call = getCallManager().getCurrentCall();
                if (call != null) {
                    call.answer();
                }
                try {
                    Bundle bundle = new Bundle();
                    bundle.putInt("EXTRA_STATE", CallStates.getState(getCallManager().getCurrentCall()));
                    // Opens the call screen with the current state. If the PendingIntent was
                    // cancelled, the ongoing-call notification is shown instead.
                    VoIpCallActivity.launcher.createPendingIntent(this, bundle).send();
                } catch (PendingIntent.CanceledException unused2) {
                    showOngoingCallNotification();
                }
                Analytics.getInstance().logEvent("sSipCallAnswer");
            } catch (Exception unused3) {
                Logger.log("VoIP", "handleNotificationAction: ACTION_ACCEPT_CALL");
                CallManager callManager = getCallManager();
                try {
                    VoipCall currentCall = callManager.getCurrentCall();
                    if (currentCall != null) {
                        currentCall.hangup();
                    }
                } catch (Throwable th2) {
                }
            }
            return true;
        }
    }

    /**
     * Adds Reject and Answer buttons that both broadcast to VoIpActionsReceiver. Their actions
     * differ, so with request code 0 they are still two separate PendingIntents, and
     * FLAG_CANCEL_CURRENT replaces any earlier one with the same action.
     */
    private final void showIncomingCallNotification() {
        androidx.core.app.NotificationCompat.Builder createCallNotificationBuilder = createCallNotificationBuilder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent action = new Intent(this, VoIpActionsReceiver.class).setAction("END_CALL");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(action, "Intent(this, VoIpActions\u2026etAction(ACTION_END_CALL)");
            createCallNotificationBuilder.addAction(0, getString(R.string.CallReject), PendingIntent.getBroadcast(this, 0, action, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            Intent action2 = new Intent(this, VoIpActionsReceiver.class).setAction("ACCEPT_CALL");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(action2, "Intent(this, VoIpActions\u2026ction(ACTION_ACCEPT_CALL)");
            createCallNotificationBuilder.addAction(0, getString(R.string.CallAnswer), PendingIntent.getBroadcast(this, 0, action2, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // The incoming and ongoing notifications share one id, so switching between them replaces
        // the shown notification instead of adding a second one.
        startForeground(424344, createCallNotificationBuilder.build());
    }

    // State 5 is a ringing incoming call, state 6 a call in progress.
    private final void updateCallNotification() {
        if (CallStates.getState(getCallManager().getCurrentCall()) == 5) {
            showIncomingCallNotification();
        } else if (CallStates.getState(getCallManager().getCurrentCall()) == 6) {
            showOngoingCallNotification();
        }
    }

    /**
     * Offers only a hang-up button, plus a running chronometer once a start time exists.
     */
    private final void showOngoingCallNotification() {
        androidx.core.app.NotificationCompat.Builder createCallNotificationBuilder = createCallNotificationBuilder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent action = new Intent(this, VoIpActionsReceiver.class).setAction("END_CALL");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(action, "Intent(this, VoIpActions\u2026etAction(ACTION_END_CALL)");
            createCallNotificationBuilder.addAction(0, getString(R.string.CallHangup), PendingIntent.getBroadcast(this, 0, action, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Without a start time the builder keeps when=0 and showWhen=false from
        // createCallNotificationBuilder.
        if (this.callStartTime > 0) {
            createCallNotificationBuilder.setWhen(this.callStartTime);
            createCallNotificationBuilder.setUsesChronometer(true);
            createCallNotificationBuilder.setShowWhen(true);
        }
        startForeground(424344, createCallNotificationBuilder.build());
    }

    /**
     * Common base for both call notifications on channel "1": a full-screen and a content intent
     * opening the call screen with no extras, a public and ongoing notification at maximum
     * priority. Its vibrate pattern is empty, while startRingtoneAndVibration vibrates separately.
     */
    private final androidx.core.app.NotificationCompat.Builder createCallNotificationBuilder() {
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this, "1");
        builder.setFullScreenIntent(VoIpCallActivity.launcher.createPendingIntent(this, null), true);
        builder.setSmallIcon(R.drawable.ic_sip_call);
        builder.setContentTitle(getCallerName());
        String string = getString(R.string.IncomingCallTitle);
        if (string == null) {
            string = "";
        }
        builder.setContentText(string);
        builder.setContentIntent(VoIpCallActivity.launcher.createPendingIntent(this, null));
        builder.setVisibility(androidx.core.app.NotificationCompat.VISIBILITY_PUBLIC);
        builder.setCategory(androidx.core.app.NotificationCompat.CATEGORY_CALL);
        builder.setOngoing(true);
        builder.setWhen(0);
        builder.setShowWhen(false);
        builder.setVibrate(new long[0]);
        builder.setPriority(androidx.core.app.NotificationCompat.PRIORITY_MAX);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(builder, "NotificationCompat.Build\u2026ationCompat.PRIORITY_MAX)");
        return builder;
    }

    /**
     * Ringing and vibration are stopped before stopSelf.
     */
    private final void releaseAndStop() {
        stopRinging();
        stopSelf();
    }

    public final long getCallStartElapsed() {
        return this.callStartElapsed;
    }

    /**
     * Starts ringing first, then drops the foreground notification if the call screen is already
     * shown. With microphone permission and an unlocked device, it shows the notification for the
     * state, or declines the call when notifications are disabled. A locked device, missing
     * permission or missing KeyguardManager instead opens the call screen after 500 ms.
     */
    public void updateCallForKeyguard(boolean callScreenShown) {
        startRingtoneAndVibration();
        if (callScreenShown) {
            stopForeground(true);
            return;
        }
        Object systemService = getSystemService("keyguard");
        if (!(systemService instanceof KeyguardManager)) {
            systemService = null;
        }
        KeyguardManager keyguardManager = (KeyguardManager) systemService;
        if (PermissionUtils.isGranted(this, "android.permission.RECORD_AUDIO") && keyguardManager != null && true != keyguardManager.inKeyguardRestrictedInputMode()) {
            if (androidx.core.app.NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                updateCallNotification();
                return;
            }
            CallManager callManager = getCallManager();
            // Holds Unit after a successful decline and the throwable after a failure. The service
            // is stopped only on failure, and stays alive when there was no current call.
            Object result = null;
            try {
                VoipCall call = callManager.getCurrentCall();
                if (call != null) {
                    call.decline();
                    result = Unit.INSTANCE;
                }
            } catch (Throwable th) {
                result = th;
            }
            if (result instanceof Throwable) {
                releaseAndStop();
            }
            return;
        }
        getHandler().postDelayed(new OpenCallScreenTask(this), 500);
    }

    public final class OpenCallScreenTask implements Runnable {
        /**
         * Opens the call screen with the current state. Any failure declines the call and stops
         * the service.
         */
        final Object service;

        public OpenCallScreenTask(Object service) {
            this.service = service;
        }

        @Override
        public final void run() {
            try {
                Bundle bundle = new Bundle();
                bundle.putInt("EXTRA_STATE", CallStates.getState(VoIpCallService.getCallController((VoIpCallService) this.service).getCurrentCall()));
                VoIpCallActivity.launcher.createPendingIntent((VoIpCallService) this.service, bundle).send();
            } catch (Exception unused) {
                CallManager callManager = VoIpCallService.getCallController((VoIpCallService) this.service);
                try {
                    VoipCall call = callManager.getCurrentCall();
                    if (call != null) {
                        call.decline();
                    }
                } catch (Throwable th) {
                }
                VoIpCallService.finishCallServiceFromHelper((VoIpCallService) this.service);
            }
        }
    }

    public final class CallEventListener extends CallListenerAdapter {
        CallEventListener() {
        }

        @Override
        public void onCallEnded() {
            // Each callback is posted to the service handler, so stopRinging and the base handling
            // run there in posting order.
            VoIpCallService.getMainHandler(VoIpCallService.this).post(new CallEndedTask());
        }

        @Override
        public void onCallAnswered() {
            VoIpCallService.getMainHandler(VoIpCallService.this).post(new CallAnsweredTask());
        }

        @Override
        public void onCallConnected() {
            VoIpCallService.getMainHandler(VoIpCallService.this).post(new CallConnectedTask());
        }

        public final class CallConnectedTask implements Runnable {
            CallConnectedTask() {
            }

            @Override
            public final void run() {
                VoIpCallService.this.stopRinging();
                VoIpCallService.handleCallConnectedHelper(VoIpCallService.this);
            }
        }

        public final class CallAnsweredTask implements Runnable {
            CallAnsweredTask() {
            }

            @Override
            public final void run() {
                VoIpCallService.this.stopRinging();
                VoIpCallService.handleCallAnsweredHelper(VoIpCallService.this);
            }
        }

        public final class CallEndedTask implements Runnable {
            CallEndedTask() {
            }

            @Override
            public final void run() {
                VoIpCallService.this.stopRinging();
                try {
                    // Undoes the registration made in onIncomingCall. A failure here is logged,
                    // and handleCallEnded still runs.
                    CallHelpers.Companion.getMediaButtonHelper().unregister(VoIpCallService.this);
                    Analytics.getInstance().logEvent("sSipCallFinish");
                } catch (Exception e) {
                    Logger.log("VoIP", e.toString());
                }
                VoIpCallService.handleCallEndedHelper(VoIpCallService.this);
            }
        }
    }

    static {
        vibratePattern = new long[]{0, 500, 750, 500};
    }

    /**
     * Static bridges that let the inner classes reach the service's private and protected methods.
     */
    public static final void finishCallServiceFromHelper(VoIpCallService voIpCallService) {
        voIpCallService.releaseAndStop();
    }

    public static final CallManager getCallController(VoIpCallService voIpCallService) {
        return voIpCallService.getCallManager();
    }

    public static final Handler getMainHandler(VoIpCallService voIpCallService) {
        return voIpCallService.getHandler();
    }

    public static final void handleCallAnsweredHelper(VoIpCallService voIpCallService) {
        voIpCallService.handleCallAnswered();
    }

    public static final void handleCallConnectedHelper(VoIpCallService voIpCallService) {
        voIpCallService.handleCallConnected();
    }

    public static final void handleCallEndedHelper(VoIpCallService voIpCallService) {
        voIpCallService.handleCallEnded();
    }

    /**
     * Acts only while the call is ringing (state 5) and no tracked ringtone is still playing.
     * Speakerphone is turned off and the microphone unmuted before the default ringtone
     * (RingtoneManager type 1) starts. If no ringtone can be made, the field becomes null.
     */
    protected void startRingtoneAndVibration() {
        if (CallStates.getState(getCallManager().getCurrentCall()) == 5) {
            try {
                Ringtone currentRingtone = this.ringtone;
                if (currentRingtone == null || true != currentRingtone.isPlaying()) {
                    Object systemService = getSystemService("audio");
                    if (!(systemService instanceof AudioManager)) {
                        systemService = null;
                    }
                    AudioManager audioManager = (AudioManager) systemService;
                    if (audioManager != null) {
                        audioManager.setSpeakerphoneOn(false);
                        audioManager.setMicrophoneMute(false);
                    }
                    CallHelpers.Companion.getAudioHelper().prepareForRinging(this);
                    Ringtone playingRingtone = null;
                    Ringtone newRingtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(1));
                    if (newRingtone != null) {
                        newRingtone.play();
                        playingRingtone = newRingtone;
                    }
                    this.ringtone = playingRingtone;
                    // Vibrates only when the preference allows it; cancel first clears any earlier
                    // pattern so the new one starts from its beginning.
                    if (PermissionPrefs.vibrationEnabled) {
                        Object systemService2 = getSystemService("vibrator");
                        if (!(systemService2 instanceof Vibrator)) {
                            systemService2 = null;
                        }
                        Vibrator vibrator = (Vibrator) systemService2;
                        if (vibrator != null) {
                            try {
                                vibrator.cancel();
                                vibrator.vibrate(vibratePattern, 2);
                            } catch (Throwable th) {
                            }
                        }
                    }
                }
            } catch (Throwable th2) {
            }
        }
    }

    @Override
    public void onMediaButtonEvent(KeyEvent keyEvent) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(keyEvent, "event");
        try {
            int keyCode = keyEvent.getKeyCode();
            // Reacts only to key-down events of the headset hook, play and pause keys, so one
            // press is not handled twice.
            if ((keyCode == 79 || keyCode == 126 || keyCode == 127) && keyEvent.getAction() == 0) {
                int state = CallStates.getState(getCallManager().getCurrentCall());
                // A ringing call is answered, with the ongoing notification shown if the app is in
                // the background. During a call each press flips the microphone mute, and when the
                // app is in the foreground the new value is sent to the call screen. Example: an
                // unmuted mic gives mute=true.
                if (state == 5) {
                    VoipCall call = getCallManager().getCurrentCall();
                    if (call != null) {
                        call.answer();
                    }
                    if (!AppState.isForeground()) {
                        showOngoingCallNotification();
                    }
                } else if (state == 6) {
                    boolean mute = !getAudioManager().isMicrophoneMute();
                    getAudioManager().setMicrophoneMute(mute);
                    if (AppState.isForeground()) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("EXTRA_MUTE", mute);
                        VoIpCallActivity.launcher.createPendingIntent(this, bundle).send();
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("VoIP", "onMediaButtonEvent: " + e);
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        Object wrapped;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "base");
        try {
            wrapped = AppContextWrapper.wrap(context);
        } catch (Throwable th) {
            wrapped = th;
        }
        // Falls back to the unwrapped context when wrapping throws.
        super.attachBaseContext((Context) (wrapped instanceof Throwable ? context : wrapped));
    }

    @Override
    protected CallListener getCallListener() {
        return this.callEventListener;
    }

    @Override
    public void onIncomingCall() {
        try {
            // Timestamps are taken before the state check, so they are set even when the service
            // stops right away.
            this.callStartTime = System.currentTimeMillis();
            this.callStartElapsed = SystemClock.elapsedRealtime();
            // A call that is not ringing here is not shown; the service stops instead.
            if (CallStates.getState(getCallManager().getCurrentCall()) != 5) {
                releaseAndStop();
                return;
            }
            super.onIncomingCall();
            CallHelpers.Companion.getMediaButtonHelper().register(this, this);
            try {
                Bundle bundle = new Bundle();
                bundle.putInt("EXTRA_STATE", CallStates.getState(getCallManager().getCurrentCall()));
                VoIpCallActivity.launcher.createPendingIntent(this, bundle).send();
            } catch (PendingIntent.CanceledException unused) {
                // A cancelled screen intent falls back to the notification or delayed-screen path,
                // with callScreenShown=false.
                updateCallForKeyguard(false);
            }
            Analytics.getInstance().logEvent("sSipIncomingCall");
        } catch (Exception unused2) {
            // Any other failure hangs up the current call and stops the service.
            CallManager callManager = getCallManager();
            try {
                VoipCall call = callManager.getCurrentCall();
                if (call != null) {
                    call.hangup();
                }
            } catch (Throwable th) {
            }
            releaseAndStop();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!handleNotificationAction(intent)) {
            super.onStartCommand(intent, flags, startId);
        }
        // Returns START_NOT_STICKY, so the system does not restart the service after killing it.
        // Consumed notification actions never reach the base class.
        return 2;
    }

    @Override
    protected void stopRinging() {
        // The ringtone field is not cleared, so after stop its isPlaying check lets
        // startRingtoneAndVibration start ringing again. The vibrator is cancelled even when
        // nothing was ringing.
        Ringtone currentRingtone = this.ringtone;
        if (currentRingtone != null) {
            try {
                currentRingtone.stop();
            } catch (Throwable th) {
            }
        }
        Object systemService = getSystemService("vibrator");
        if (!(systemService instanceof Vibrator)) {
            systemService = null;
        }
        Vibrator vibrator = (Vibrator) systemService;
        if (vibrator != null) {
            try {
                vibrator.cancel();
            } catch (Throwable th2) {
            }
        }
    }
}
