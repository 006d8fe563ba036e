// Stand-in for the maker's VoIP library (ru.priravik.voiplib): its call service base.
package ru.priravik.voiplib

import android.app.Service
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import ru.priravik.voiplib.call.CallManager
import ru.priravik.voiplib.call.CallStates

/**
 * The call service. Started with [ACTION_INCOMING_CALL] (as the push for an incoming call
 * wakes it), it takes the caller's INVITE from the network, makes it the current call, listens
 * to it with [getCallListener] and calls [onIncomingCall]; a second caller meanwhile gets busy.
 * Bound, it hands out the current call. When the call ends, the service stops.
 */
abstract class BaseCallService : Service() {
    protected val callManager = CallManager()
    protected val handler = Handler(Looper.getMainLooper())
    protected val audioManager: AudioManager by lazy { getSystemService(AUDIO_SERVICE) as AudioManager }

    protected abstract fun getCallListener(): CallListener

    protected abstract fun stopRinging()

    /** The incoming call rings. */
    open fun onIncomingCall() {}

    fun getCallerName(): String = callManager.currentCall?.remoteName ?: ""

    fun isCallEnded(): Boolean = CallStates.getState(callManager.currentCall).let { it == CallStates.NONE || it == CallStates.ENDED }

    fun isBluetoothAvailable(): Boolean =
        audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).any { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO }

    protected open fun handleCallAnswered() {
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
    }

    protected open fun handleCallConnected() {
        callManager.currentCall?.refreshAudioState()
    }

    protected open fun handleCallEnded() {
        audioManager.mode = AudioManager.MODE_NORMAL
        audioManager.isSpeakerphoneOn = false
        audioManager.isMicrophoneMute = false
        @Suppress("DEPRECATION") stopForeground(true)
        stopSelf()
    }

    override fun onCreate() {
        super.onCreate()
        running = this
    }

    override fun onDestroy() {
        if (running === this) running = null
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val caller = intent?.getStringExtra(EXTRA_CALLER)
        if (intent?.action == ACTION_INCOMING_CALL && caller != null && isCallEnded()) {
            val call = SipNetwork.invite(caller, audioManager)
            call.addListener(getCallListener())
            callManager.currentCall = call
            onIncomingCall()
        } else if (isCallEnded()) {
            stopSelf()
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder = CallBinder()

    inner class CallBinder : Binder() {
        val call: VoipCall? get() = callManager.currentCall
    }

    companion object {
        const val ACTION_INCOMING_CALL = "ru.priravik.voiplib.INCOMING_CALL"
        const val EXTRA_CALLER = "caller"

        /** The call service that runs, for the screens that bind to it. */
        var running: BaseCallService? = null
            private set
    }
}
