// Stand-in for the maker's VoIP library (ru.priravik.voiplib): the call screen's connection.
package ru.priravik.voiplib.connection

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import ru.priravik.voiplib.BaseCallService
import ru.priravik.voiplib.VoipCall
import ru.priravik.voiplib.VoipCallListener
import ru.priravik.voiplib.call.CallListenerAdapter
import ru.priravik.voiplib.call.CallStates

fun callStateOf(call: VoipCall?): Int = CallStates.getState(call)

open class VoipCallListenerAdapter : CallListenerAdapter(), VoipCallListener {
    override fun onAudioStateChanged() {}
}

/** Binds a screen to the running call service and gives it the service's current call. */
abstract class VoipServiceConnection : ServiceConnection {
    private var binder: BaseCallService.CallBinder? = null
    private var bound = false

    abstract fun onError(error: Throwable)

    override fun onServiceConnected(name: ComponentName?, binder: IBinder) {
        this.binder = binder as? BaseCallService.CallBinder
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        binder = null
    }

    fun isConnected(): Boolean = binder != null

    fun getCall(): VoipCall? = binder?.call

    fun bind(context: Context) {
        val service = BaseCallService.running ?: return onError(IllegalStateException("No call service runs"))
        bound = context.bindService(Intent(context, service.javaClass), this, 0)
        if (!bound) onError(IllegalStateException("The call service can't be bound"))
    }

    fun unbind(context: Context) {
        if (!bound) return
        bound = false
        binder = null
        context.unbindService(this)
    }
}
