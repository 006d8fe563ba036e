package com.priravik.driver.feature.map

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.priravik.driver.app.ApiResponse
import com.priravik.driver.app.AppSettings
import com.priravik.driver.app.RequestListener
import com.priravik.driver.data.DriverHelper
import com.priravik.driver.errors.ServerException
import com.priravik.driver.responses.Alarm

/** The panic alarm screen, as its presenter drives it. */
interface PanicMapView {
    fun getAlarmId(): String
    fun onAlarm(alarm: Alarm)
    fun onError(e: Exception)
}

/** The arguments of [PanicMapFragment]: the alarm's id. */
class PanicMapFragmentArgs(val id: String?) {
    fun toBundle(): Bundle = Bundle().apply { putString("id", id) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PanicMapFragmentArgs = PanicMapFragmentArgs(bundle.getString("id"))
    }
}

/**
 * Polls the alarm (`GET api/v1/panic/{id}`) every panic poll interval while the screen is started.
 * A cancelled alarm (no message) or an ended one (status "0", with the server's message) is
 * reported as a [ServerException] with that message, which closes the screen.
 */
class PanicMapPresenter(private val view: PanicMapView) : DefaultLifecycleObserver {
    private val handler = Handler(Looper.getMainLooper())
    private val poll = Runnable { request() }
    private var generation = 0

    fun start() {
        (view as Fragment).viewLifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onStart(owner: LifecycleOwner) = request()

    override fun onStop(owner: LifecycleOwner) {
        generation++
        handler.removeCallbacks(poll)
    }

    private fun request() {
        val listener = (view as Fragment).activity as? RequestListener ?: return
        val current = generation
        object : DriverHelper<Alarm>(listener, Alarm::class.java) {
            override fun onResult(data: Alarm?, response: ApiResponse) {
                if ((view as Fragment).view == null) return
                when {
                    !response.success -> view.onError(ServerException(response.code, response.message))
                    data == null || data.message.isNullOrEmpty() -> view.onError(ServerException(response.code, null))
                    data.status == "0" -> view.onError(ServerException(response.code, data.message))
                    else -> {
                        view.onAlarm(data.also { it.id = it.id ?: view.getAlarmId() })
                        if (current == generation) handler.postDelayed(poll, AppSettings.getPanicPollInterval())
                    }
                }
            }
        }.requestPanic(view.getAlarmId())
    }
}
