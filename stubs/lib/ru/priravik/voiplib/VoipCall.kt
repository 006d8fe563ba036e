// Stand-in for the maker's VoIP library (ru.priravik.voiplib), which no registry serves: the
// members the app calls, with each call's real state. The SIP network and the audio device are
// plain stand-ins: SipNetwork plays the far end, and no sound is carried.
package ru.priravik.voiplib

import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import ru.priravik.voiplib.call.CallStates

/** A call's progress, told to the call service. */
interface CallListener {
    fun onCallAnswered()
    fun onCallConnected()
    fun onCallEnded()
}

/** A call's progress and its audio changes, told to the call screen. */
interface VoipCallListener : CallListener {
    fun onAudioStateChanged()
}

/**
 * One SIP call. An incoming call rings until it is answered (then the far end's ACK
 * establishes it) or declined; any call ends by hangup. The state changes when the network's
 * reply comes. The call also keeps its audio: muted and the route, read from the audio device
 * when refreshed, and the DTMF digits sent.
 */
class VoipCall internal constructor(val remoteName: String, val incoming: Boolean, private val audio: AudioManager?) {
    var state = if (incoming) CallStates.RINGING else CallStates.TRYING
        private set
    var answered = false
        private set
    var muted = false
        private set
    /** "earpiece", "speaker" or "bluetooth". */
    var route = "earpiece"
        private set
    var dtmf = ""
        private set
    private val listeners = LinkedHashSet<CallListener>()

    fun addListener(listener: CallListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: CallListener) {
        listeners.remove(listener)
    }

    fun answer() {
        check(incoming && state == CallStates.RINGING && !answered) { "Only a ringing incoming call is answered" }
        answered = true
        SipNetwork.send(this, "200 OK") {
            listeners.toList().forEach { it.onCallAnswered() }
            moveTo(CallStates.ESTABLISHED) { it.onCallConnected() }
        }
    }

    fun decline() {
        check(incoming && state == CallStates.RINGING) { "Only a ringing incoming call is declined" }
        hangup()
    }

    fun hangup() {
        check(state != CallStates.ENDED) { "The call has ended" }
        SipNetwork.send(this, if (state == CallStates.RINGING) "603 Decline" else "BYE") {
            moveTo(CallStates.ENDED) { it.onCallEnded() }
        }
    }

    fun end() = hangup()

    /** The digits go in the media stream (RFC 4733), so only in an established call. */
    fun sendDtmf(digits: String) {
        check(state == CallStates.ESTABLISHED) { "DTMF needs an established call" }
        dtmf += digits
    }

    fun refreshAudioState() {
        audio?.let {
            muted = it.isMicrophoneMute
            route = if (it.isBluetoothScoOn) "bluetooth" else if (it.isSpeakerphoneOn) "speaker" else "earpiece"
        }
        listeners.toList().forEach { (it as? VoipCallListener)?.onAudioStateChanged() }
    }

    private fun moveTo(newState: Int, tell: (CallListener) -> Unit) {
        if (state == CallStates.ENDED) return
        state = newState
        listeners.toList().forEach(tell)
    }
}

/** The SIP network stand-in: the far end takes each request; its reply comes later on the main thread. */
internal object SipNetwork {
    private val handler = Handler(Looper.getMainLooper())

    fun invite(caller: String, audio: AudioManager): VoipCall = VoipCall(caller, true, audio).also { Log.i("SIP", "INVITE from $caller") }

    fun send(call: VoipCall, request: String, reply: () -> Unit) {
        Log.i("SIP", "$request to ${call.remoteName}")
        handler.post(reply)
    }
}
