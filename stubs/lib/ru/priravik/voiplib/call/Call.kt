// Stand-in for the maker's VoIP library (ru.priravik.voiplib): the call helpers.
package ru.priravik.voiplib.call

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.session.MediaSession
import android.view.KeyEvent
import ru.priravik.voiplib.CallListener
import ru.priravik.voiplib.VoipCall

/** The service's current call. */
class CallManager {
    var currentCall: VoipCall? = null
        internal set
}

/** Call states, as numbers; a missing call is [NONE]. */
object CallStates {
    const val NONE = 0
    const val TRYING = 4
    const val RINGING = 5
    const val ESTABLISHED = 6
    const val ENDED = 7

    @JvmStatic
    fun getState(call: VoipCall?): Int = call?.state ?: NONE
}

open class CallListenerAdapter : CallListener {
    override fun onCallAnswered() {}

    override fun onCallConnected() {}

    override fun onCallEnded() {}
}

/** Hands headset button presses to the listener while registered (a media session). */
class MediaButtonHandler {
    interface Listener {
        fun onMediaButtonEvent(keyEvent: KeyEvent)
    }

    private var session: MediaSession? = null

    fun register(context: Context, listener: Listener) {
        unregister(context)
        session = MediaSession(context, "voip").apply {
            setCallback(object : MediaSession.Callback() {
                override fun onMediaButtonEvent(intent: Intent): Boolean {
                    val event = @Suppress("DEPRECATION") intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT) ?: return false
                    listener.onMediaButtonEvent(event)
                    return true
                }
            })
            isActive = true
        }
    }

    fun unregister(context: Context) {
        session?.release()
        session = null
    }
}

class AudioHelper {
    fun prepareForRinging(context: Context) {
        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).mode = AudioManager.MODE_RINGTONE
    }
}

class CallHelpers {
    companion object {
        val mediaButtonHelper = MediaButtonHandler()
        val audioHelper = AudioHelper()
    }
}
