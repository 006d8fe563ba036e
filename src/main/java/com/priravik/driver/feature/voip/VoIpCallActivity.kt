/*
 * Full-screen call screen for a VoIP call held by VoIpCallService. It binds through a
 * VoipServiceConnection, reads the call's state once connected, and lays out the trying, ringing
 * or established controls, closing itself for any other state. A VoipCallListener registered on
 * the call drives later updates. A main-looper timeout closes the screen and ends the call if the
 * expected state is not reached in time. Button handlers answer, reject, hang up, mute, route
 * audio through AudioManager and open a dialpad fragment whose digits go out as DTMF. onStart
 * binds; onStop cancels the timeout, removes the listener and unbinds, so each visible session
 * starts fresh.
 */
package com.priravik.driver.feature.voip

import android.Manifest
import android.annotation.TargetApi
import android.app.ActivityOptions
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.priravik.R
import com.priravik.driver.app.PermissionPrefs
import com.priravik.driver.app.ViewHelper
import com.priravik.driver.core.analytics.Analytics as EventLogger
import com.priravik.driver.feature.dialog.MessageDialog
import com.priravik.driver.feature.voip.AudioRouteDialog.AudioRoute
import com.priravik.driver.feature.voip.AudioRouteDialog.CallControlListener
import com.priravik.driver.ui.activities.BaseActivity
import ru.priravik.tools.UiThread as MainThread
import ru.priravik.tools.permission.PermissionUtils
import ru.priravik.voiplib.VoipCallListener
import ru.priravik.voiplib.connection.VoipCallListenerAdapter
import ru.priravik.voiplib.connection.VoipServiceConnection
import ru.priravik.voiplib.connection.callStateOf

/**
 * Receives DialpadFragment digit and hide events and AudioRouteDialog route choices through the
 * two implemented listener interfaces.
 */
class VoIpCallActivity : BaseActivity(), DialpadFragment.Listener, CallControlListener  {

    private lateinit var audioManager: AudioManager
    /**
     * Holds at most one pending timeout; scheduleTimeout replaces it and cancelTimeout clears it.
     */
    private var timeoutHandler: Handler? = null
    /**
     * True only when onCreate finished without an exception; onStart closes the screen when it is
     * false.
     */
    private var setupDone: Boolean = false
    /**
     * Set when the screen closes because the call ended or failed, so onStop skips the keyguard
     * update for a finished call.
     */
    private var callEnded: Boolean = false
    /**
     * Non-null while the microphone permission dialog is open. If the screen stops while it is
     * set, onStop ends the call. Its Cancel button hangs up only while it is still set.
     */
    private var permissionDialog: MessageDialog? = null

    // Closes the call screen if the call has not reached the expected state in time
    private var scheduleTimeout = { accept: Int?, delays: Long ->
        cancelTimeout()
        timeoutHandler = Handler(Looper.getMainLooper()).apply {
            // After delays ms, compares the call's current state with accept; a null accept always
            // closes. For example, with (CALL_STATE_ESTABLISHED, 7000L) and a call still in state
            // 4 after 7 seconds, 4 != 6, so the screen unbinds, disables its buttons, closes and
            // ends the call.
            postDelayed({
                val callState = callStateOf(serviceConnection.getCall())
                if (accept == null || callState != accept) {
                    serviceConnection.unbind(this@VoIpCallActivity)
                    // Buttons are disabled before closing so no tap can act on a call that is
                    // being torn down.
                    findViewById<Button>(R.id.button_answer).isEnabled = false
                    findViewById<Button>(R.id.button_reject).isEnabled = false
                    findViewById<Button>(R.id.button_hangup).isEnabled = false
                    findViewById<FrameLayout>(R.id.button_dialpad).isEnabled = false
                    if (!isFinishing) {
                        callEnded = true
                        closeActivity.invoke()
                    }
                    // The call is ended after the screen starts closing; library errors here are
                    // swallowed.
                    try {
                        serviceConnection.getCall()?.end()
                    } catch (error: Throwable) {
                    }
                }
            }, delays)
        }
    }

    /**
     * Drops every pending callback on the handler, so an earlier timeout cannot fire after the
     * call connects or the screen stops.
     */
    private var cancelTimeout = {
        timeoutHandler?.removeCallbacksAndMessages(null)
        timeoutHandler = null
    }

    /**
     * Any error, null binding or lost connection marks the call ended and closes the screen; a
     * successful connection builds the layout from the call's state.
     */
    private var serviceConnection = object : VoipServiceConnection() {
        override fun onError(error: Throwable) {
            callEnded = true
            closeActivity.invoke()
        }

        override fun onNullBinding(name: ComponentName?) {
            callEnded = true
            closeActivity.invoke()
        }

        override fun onServiceConnected(name: ComponentName?, binder: IBinder) {
            super.onServiceConnected(name, binder)
            if (isConnected()) {
                // Update UI
                updateCallState()
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            super.onServiceDisconnected(name)
            callEnded = true
            closeActivity.invoke()
        }
    }

    /**
     * With callNow true, the call is ended unconditionally. Otherwise the call is ended only while
     * the service exists and reports the call not yet ended, so a tap after the end does nothing.
     */
    private var hangUp = { callNow: Boolean ->
        val conEx = VoIpCallService.instance
        if (callNow || conEx != null && (!conEx.isCallEnded())) {
            callEnded = true
            findViewById<Chronometer>(R.id.call_duration_chronometer).stop()
            findViewById<Button>(R.id.button_answer).isEnabled = false
            findViewById<Button>(R.id.button_reject).isEnabled = false
            findViewById<Button>(R.id.button_hangup).isEnabled = false
            try {
                serviceConnection.getCall()?.end()
            } catch (error: Throwable) {
            }
            closeActivity.invoke()
        }
    }

    /**
     * Adds a new DialpadFragment on each invocation, sliding it in with the bottom_up animation.
     */
    private var showDialpad = {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
        ft.add(R.id.dialpad_container, DialpadFragment(), DIALPAD_FRAGMENT_TAG)
        ft.commit()
    }

    /**
     * Removes the dialpad only if it is present; commitAllowingStateLoss lets this run from onStop
     * after the instance state has been saved.
     */
    private var hideDialpad = {
        val fm = supportFragmentManager
        fm.findFragmentByTag(DIALPAD_FRAGMENT_TAG)?.let {
            val ft = fm.beginTransaction()
            ft.setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
            ft.remove(it)
            ft.commitAllowingStateLoss()
        }
    }

    /**
     * The isFinishing guard lets the many close paths (timeouts, service errors, call end, back
     * press) finish the screen only once, with a fade-out instead of the default transition.
     */
    private var closeActivity = {
        if (!isFinishing) {
            finish()
            overridePendingTransition(0, android.R.anim.fade_out)
        }
    }

    /**
     * Hides the navigation bar in sticky immersive mode, so a swipe shows it only briefly; any
     * failure is ignored and the bar stays.
     */
    @TargetApi(19)
    private fun hideSystemUi() {
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                val decorView = window.decorView

                val uiFlags = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        )

                decorView.systemUiVisibility = uiFlags
            } catch (e: Throwable) {
            }

        }
    }

    /**
     * Each callback posts its view work through MainThread, so views are changed only from there.
     */
    private var callListener: VoipCallListener = object : VoipCallListenerAdapter() {
        override fun onCallEnded() {
            MainThread.post(Runnable {
                findViewById<Chronometer>(R.id.call_duration_chronometer).stop()
                cancelTimeout.invoke()
                closeActivity.invoke()
            })
        }

        override fun onCallConnected() {
            MainThread.post(Runnable {
                cancelTimeout.invoke()
                findViewById<ProgressBar>(R.id.loader).visibility = View.GONE
                findViewById<LinearLayout>(R.id.incoming_buttons).visibility = View.GONE
                findViewById<Button>(R.id.button_hangup).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.tool_buttons).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.call_duration).visibility = View.VISIBLE
                // The base comes from the service, so a reopened screen continues the same
                // duration count; 0 is used when no service exists.
                findViewById<Chronometer>(R.id.call_duration_chronometer).base = VoIpCallService.instance?.getCallStartElapsed() ?: 0L
                findViewById<Chronometer>(R.id.call_duration_chronometer).start()
            })
        }

        // Mirrors AudioManager into the buttons. With Bluetooth available, the icon shows the
        // active route: SCO on selects the button, while speakerphone or earpiece leave it
        // unselected. Without Bluetooth, the speaker icon stays and selection follows
        // speakerphone.
        override fun onAudioStateChanged() {
            MainThread.post(Runnable {
                findViewById<FrameLayout>(R.id.button_mute).isSelected = audioManager.isMicrophoneMute
                val conEx = VoIpCallService.instance
                if (conEx != null && conEx.isBluetoothAvailable()) {
                    if (audioManager.isBluetoothScoOn) {
                        findViewById<ImageView>(R.id.button_speaker_icon).setImageResource(R.drawable.ic_bluetooth_24dp)
                        findViewById<FrameLayout>(R.id.button_speaker).isSelected = true
                    } else {
                        if (audioManager.isSpeakerphoneOn) {
                            findViewById<ImageView>(R.id.button_speaker_icon).setImageResource(R.drawable.ic_speaker_24dp)
                            findViewById<FrameLayout>(R.id.button_speaker).isSelected = false
                        } else {
                            findViewById<ImageView>(R.id.button_speaker_icon).setImageResource(R.drawable.ic_phone_in_talk_24dp)
                            findViewById<FrameLayout>(R.id.button_speaker).isSelected = false
                        }
                    }
                } else {
                    findViewById<ImageView>(R.id.button_speaker_icon).setImageResource(R.drawable.ic_speaker_24dp)
                    findViewById<FrameLayout>(R.id.button_speaker).isSelected = audioManager.isSpeakerphoneOn
                }
            })
        }
    }

    /**
     * Runs after binding. It maps the call state to one of three layouts and adds callListener
     * only for those states. Any other state closes the screen without attaching a listener.
     */
    private fun updateCallState() {
        val callState = callStateOf(serviceConnection.getCall())
        if (callState == CALL_STATE_TRYING) {

            findViewById<LinearLayout>(R.id.call_duration).visibility = View.GONE
            findViewById<Button>(R.id.button_hangup).visibility = View.GONE

            findViewById<LinearLayout>(R.id.incoming_buttons).visibility = View.GONE
            findViewById<LinearLayout>(R.id.tool_buttons).visibility = View.INVISIBLE
            findViewById<ProgressBar>(R.id.loader).visibility = View.VISIBLE

            // While trying, the call must become established within 7000 ms (7 seconds), or the
            // timeout closes the screen and ends the call.
            scheduleTimeout.invoke(CALL_STATE_ESTABLISHED, 7000L)

        } else if (callState == CALL_STATE_RINGING) {

            // Ringing shows answer and reject with no timeout. Tool buttons are INVISIBLE rather
            // than GONE, so the layout keeps their space.
            findViewById<ProgressBar>(R.id.loader).visibility = View.GONE
            findViewById<LinearLayout>(R.id.call_duration).visibility = View.GONE
            findViewById<Button>(R.id.button_hangup).visibility = View.GONE

            findViewById<LinearLayout>(R.id.incoming_buttons).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.tool_buttons).visibility = View.INVISIBLE

        } else if (callState == CALL_STATE_ESTABLISHED) {

            findViewById<ProgressBar>(R.id.loader).visibility = View.GONE
            findViewById<LinearLayout>(R.id.call_duration).visibility = View.VISIBLE
            findViewById<Chronometer>(R.id.call_duration_chronometer).base = VoIpCallService.instance?.getCallStartElapsed() ?: 0L
            findViewById<Chronometer>(R.id.call_duration_chronometer).start()

            findViewById<LinearLayout>(R.id.incoming_buttons).visibility = View.GONE
            findViewById<Button>(R.id.button_hangup).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.tool_buttons).visibility = View.VISIBLE
            // Syncs the mute and speaker buttons through the same posted code that handles library
            // audio events.
            callListener.onAudioStateChanged()

            // Clears any timeout left from the trying state or from answering.
            cancelTimeout.invoke()
        } else {
            closeActivity.invoke()
            return
        }
        try {
            // If attaching the listener fails, the screen closes, because later state changes
            // could not reach it.
            serviceConnection.getCall()?.addListener(callListener)
        } catch (e: Throwable) {
            closeActivity.invoke()
        }
    }

    /**
     * Hides the incoming buttons, shows the loader, answers, logs, then gives the call 7 seconds
     * to become established. Errors from answer() are swallowed, so the timeout still closes the
     * screen if nothing happens; any other exception closes it at once.
     */
    private var acceptIncomingCall = {
        try {
            findViewById<LinearLayout>(R.id.incoming_buttons).visibility = View.GONE
            findViewById<ProgressBar>(R.id.loader).visibility = View.VISIBLE
            try {
                serviceConnection.getCall()?.answer()
            } catch (error: Throwable) {
            }
            EventLogger.getInstance().logEvent("sSipCallAnswer")
            scheduleTimeout.invoke(CALL_STATE_ESTABLISHED, 7000L)
        } catch (e: Exception) {
            closeActivity.invoke()
        }
    }

    /**
     * Blank strings are dropped; each other string is sent to the call as DTMF, and send errors
     * are ignored.
     */
    override fun onDialDigit(digit: String) {
        if (!digit.isBlank()) {
            try {
                serviceConnection.getCall()?.sendDtmf(digit)
            } catch (e: Throwable) {
            }
        }
    }

    override fun onHideDialpad() {
        hideDialpad.invoke()
    }

    /**
     * Each route first turns off the competing output and then enables its own, checking current
     * flags so nothing is toggled needlessly. Afterwards the call is asked to refresh its audio
     * state. Routes not listed change nothing but still trigger the refresh.
     */
    override fun onAudioRouteChanged(route: AudioRoute) {
        when (route) {
            AudioRoute.EARPIECE -> {
                if (audioManager.isBluetoothScoOn) {
                    audioManager.stopBluetoothSco()
                    audioManager.isBluetoothScoOn = false
                }
                if (audioManager.isSpeakerphoneOn) {
                    audioManager.isSpeakerphoneOn = false
                }
            }
            AudioRoute.SPEAKER -> {
                if (audioManager.isBluetoothScoOn) {
                    audioManager.stopBluetoothSco()
                    audioManager.isBluetoothScoOn = false
                }
                if (!audioManager.isSpeakerphoneOn) {
                    audioManager.isSpeakerphoneOn = true
                }
            }
            AudioRoute.BLUETOOTH -> {
                if (audioManager.isSpeakerphoneOn) {
                    audioManager.isSpeakerphoneOn = false
                }
                if (!audioManager.isBluetoothScoOn) {
                    audioManager.startBluetoothSco()
                }
            }
            else -> {}
        }

        try {
            serviceConnection.getCall()?.refreshAudioState()
        } catch (e: Throwable) {
        }
    }

    private fun setupButtons() {
        findViewById<Button>(R.id.button_answer).setOnClickListener {
            // Answering needs RECORD_AUDIO. When it is denied, the result arrives in
            // onRequestPermissionsResult under PERM_RECORD_AUDIO_INCOMING, which answers if
            // permission is granted.
            if (PermissionUtils.isDenied(this, Manifest.permission.RECORD_AUDIO)) {
                PermissionUtils.request(this, Manifest.permission.RECORD_AUDIO, PERM_RECORD_AUDIO_INCOMING)
            } else {
                acceptIncomingCall.invoke()
            }
        }
        findViewById<Button>(R.id.button_hangup).setOnClickListener { hangUp.invoke(false) }
        findViewById<Button>(R.id.button_reject).setOnClickListener {
            EventLogger.getInstance().logEvent("sSipCallReject")
            hangUp.invoke(false)
        }
        findViewById<FrameLayout>(R.id.button_mute).setOnClickListener {
            val audioManager = audioManager ?: return@setOnClickListener
            // Mute, speaker and dialpad taps do nothing once the service is gone or reports the
            // call ended.
            VoIpCallService.instance?.takeIf { !it.isCallEnded() } ?: return@setOnClickListener

            val mute = !audioManager.isMicrophoneMute
            audioManager.isMicrophoneMute = mute

            it.isSelected = mute
        }
        findViewById<FrameLayout>(R.id.button_speaker).setOnClickListener {
            val audioManager = audioManager ?: return@setOnClickListener
            VoIpCallService.instance?.takeIf { !it.isCallEnded() } ?: return@setOnClickListener

            val service = VoIpCallService.instance
            // With Bluetooth available, the tap opens AudioRouteDialog, whose choice comes back
            // through onAudioRouteChanged; otherwise it toggles speakerphone directly.
            if (service != null && service.isBluetoothAvailable()) {
                AudioRouteDialog.show(supportFragmentManager)
                return@setOnClickListener
            }

            val enabled = !audioManager.isSpeakerphoneOn
            audioManager.isSpeakerphoneOn = enabled

            it.isSelected = enabled
        }

        findViewById<FrameLayout>(R.id.button_dialpad).setOnClickListener {
            VoIpCallService.instance?.takeIf { !it.isCallEnded() } ?: return@setOnClickListener
            showDialpad.invoke()
        }

        ViewHelper.styleTitle(findViewById<TextView>(R.id.caller_name))
        ViewHelper.styleViews(false, findViewById<TextView>(R.id.info), findViewById<LinearLayout>(R.id.call_duration))
    }

    /**
     * Back acts only once the call is established. In the trying or ringing state, the press is
     * consumed with no effect.
     */
    override fun onBackPressed() {
        if (callStateOf(serviceConnection.getCall()) == CALL_STATE_ESTABLISHED) {
            // В случае, если идет набор номера
            // То скрываем его, но не завершаем звонок
            if (supportFragmentManager.findFragmentByTag(DIALPAD_FRAGMENT_TAG) == null) {
                closeActivity.invoke()
            } else {
                hideDialpad.invoke()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // requestWindowFeature must run before super.onCreate and setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            super.onCreate(savedInstanceState)

            // Without a live service there is no call to show, so the activity finishes before any
            // window setup.
            if (VoIpCallService.instance == null) {
                finish()
                return
            }

            audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

            // Above API 26 (that is, 27 and later), the activity methods replace the deprecated
            // window flags for showing over the lock screen and turning the screen on.
            if (Build.VERSION.SDK_INT > 26) {
                setShowWhenLocked(true)
                setTurnScreenOn(true)
            } else {
                window.addFlags(
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                )
            }
            // Keeps the display awake for as long as the call screen is in front.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                hideSystemUi()
            }

            setContentView(R.layout.activity_voip_call)
            setupButtons()

            // Set last, so it is true only if every step above succeeded.
            setupDone = true
        } catch (e: Exception) {
            // Any setup failure ends the call and finishes, leaving setupDone false so onStart
            // closes rather than binds.
            e.printStackTrace()
            setupDone = false
            try {
                serviceConnection.getCall()?.end()
            } catch (error: Throwable) {
            }
            finish()
        }
    }

    /**
     * Because createPendingIntent sets SINGLE_TOP, relaunches of a visible screen arrive here. An
     * EXTRA_MUTE extra sets the microphone mute and refreshes the call's audio state; intents
     * without it change nothing.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null && intent.hasExtra("EXTRA_MUTE")) {
            audioManager.isMicrophoneMute = intent.getBooleanExtra("EXTRA_MUTE", false)
            try {
                serviceConnection.getCall()?.refreshAudioState()
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * An empty grant array, as after a cancelled request, counts as a denial via getOrNull. On
     * grant, -1 is stored and the call is answered. On denial without a rationale, a dialog offers
     * to ask again or cancel. On denial with a rationale, 0 is stored and the call is ended at
     * once.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            PERM_RECORD_AUDIO_INCOMING -> {
                if (grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED) {
                    PermissionPrefs.setRecordAudioState(this, -1)
                    acceptIncomingCall.invoke()
                } else {
                    if (!PermissionUtils.shouldShowRationale(this, Manifest.permission.RECORD_AUDIO)) {
                        if (!isFinishing) {
                            val builder = MessageDialog.Builder(this)
                            builder.setMessage(R.string.VoipMicPermissionText)
                            builder.setPositiveText(R.string.ok)
                            builder.setOnPositiveClick {
                                // Cleared before requesting again, so neither onStop nor the
                                // Cancel handler treats the dialog as still open.
                                permissionDialog = null
                                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), PERM_RECORD_AUDIO_INCOMING)
                            }
                            builder.setNegativeText(R.string.Cancel)
                            builder.setOnNegativeClick {
                                // The null check makes Cancel hang up only while this dialog is
                                // still the current one.
                                if (permissionDialog != null) {
                                    permissionDialog = null
                                    hangUp.invoke(false)
                                }
                            }
                            permissionDialog = builder.build()
                            permissionDialog?.show()
                        }
                        PermissionPrefs.setRecordAudioState(this, -1)
                    } else {
                        PermissionPrefs.setRecordAudioState(this, 0)
                        hangUp.invoke(true)
                    }
                }
            }
        }
    }

    /**
     * Binds each time the screen becomes visible and passes true to updateCallForKeyguard, which
     * onStop mirrors with false. If setup failed or the service is gone, the screen closes
     * instead.
     */
    override fun onStart() {
        super.onStart()
        if (setupDone && VoIpCallService.instance != null) {
            VoIpCallService.instance?.updateCallForKeyguard(true)
            findViewById<TextView>(R.id.caller_name).text = VoIpCallService.instance?.getCallerName()
            serviceConnection.bind(this)
        } else {
            closeActivity.invoke()
        }
    }

    /**
     * Undoes onStart: it cancels the timeout, hides the dialpad, removes the listener and unbinds.
     * Stopping with the permission dialog open ends the call. Otherwise, if the call has not
     * ended, the service gets updateCallForKeyguard(false).
     */
    override fun onStop() {
        cancelTimeout.invoke()
        hideDialpad.invoke()
        if (permissionDialog != null) {
            permissionDialog = null
            try {
                serviceConnection.getCall()?.end()
            } catch (e: Throwable) {
            }
        } else if (!callEnded) {
            val service = VoIpCallService.instance
            service?.updateCallForKeyguard(false)
        }
        try {
            serviceConnection.getCall()?.removeListener(callListener)
        } catch (e: Throwable) {
        }
        serviceConnection.unbind(this)
        super.onStop()
    }

    companion object launcher {

        /**
         * Request code matched in onRequestPermissionsResult for the answer-time microphone
         * request.
         */
        private const val PERM_RECORD_AUDIO_INCOMING = 217
        private const val DIALPAD_FRAGMENT_TAG = "voip_dialpad"

        // Call states reported by the VoIP library
        private const val CALL_STATE_TRYING = 4
        private const val CALL_STATE_RINGING = 5
        private const val CALL_STATE_ESTABLISHED = 6

        /**
         * NEW_TASK allows launching from a non-activity context. SINGLE_TOP with REORDER_TO_FRONT
         * reuses an existing instance, so extras reach onNewIntent. With a fixed request code of
         * 0, FLAG_UPDATE_CURRENT makes each new PendingIntent replace the extras of the previous
         * one. FLAG_IMMUTABLE prevents senders from filling in the intent.
         */
        fun createPendingIntent(context: Context, extras: Bundle?): PendingIntent {
            val intent = Intent(context, VoIpCallActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            if (extras != null) {
                intent.putExtras(extras)
            }

            val requestCode = 0
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            val options = ActivityOptions.makeCustomAnimation(context, android.R.anim.fade_in, android.R.anim.fade_out).toBundle()
            return PendingIntent.getActivity(context, requestCode, intent, flags, options)
        }
    }
}
