/*
 * Keeps the driver's state in step with the server through one repeating update request. Updates
 * owns a main-thread timer. Each send cancels the pending timed send and queues an UpdateCommand
 * on the order actions invoker. The command's afterRequest calls apply, which stores the answer in
 * AppState, AppSettings and the memory cache, schedules the next send and tells the screen in
 * front. The resume and pause callbacks track which screen is in front, and UpdatesInitializer
 * gets Updates through of at start-up so those callbacks are registered early.
 */
package com.priravik.driver.feature.commandinvoker.command

import Jj.GlobalFlags
import account.accountComponent
import Kg.SoundStreamSource
import Kg.SoundVolumeSource
import L9.LocationValidator
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.startup.Initializer
import bg.AdvertisingIdProvider
import ck.MobileCellHelper
import com.google.gson.Gson
import com.priravik.driver.app.ApiResponse
import com.priravik.driver.app.AppSettings
import com.priravik.driver.app.AppState
import com.priravik.driver.app.RequestListener
import com.priravik.driver.app.RequestResult
import com.priravik.driver.cache.memory.MemoryCache
import com.priravik.driver.feature.commandinvoker.OrderActionsInvoker
import com.priravik.driver.feature.commandinvoker.command.common.request.EventArgs
import com.priravik.driver.feature.commandinvoker.command.common.request.RCommand
import com.priravik.driver.responses.UpdateExResponse
import com.priravik.remote.dto.update_ex.StatusDto
import di.component
import http.HttpClient
import http.HttpMethod
import http.RequestBuilder
import ii.AppLifecycle
import org.koin.core.context.GlobalContext
import q2.Analytics
import t9.AirModeRepository
import t9.CurrentOrderRepository

/** The update request ("UpdateEx"): the telemetry of [UpdateParamsFactory] out, the driver's state back. */
internal open class UpdateCommand(
    private val context: Context,
    private val paramsFactory: UpdateParamsFactory,
    private val httpClient: HttpClient,
    private val reason: String?,
) : RCommand<UpdateExResponse>() {
    /**
     * The parameters are made again from the factory for each update and posted on the named call;
     * Gson turns a null body into a null answer.
     */
    override suspend fun request(): UpdateExResponse? {
        val builder = RequestBuilder().apply {
            setMethod(HttpMethod.POST)
            paramsFactory.create(context, reason).forEach { (name, value) -> addParameter(name, value) }
        }
        return Gson().fromJson(httpClient.execute("UpdateEx", builder).body, UpdateExResponse::class.java)
    }
}

/**
 * Sends the update when a screen first comes to the front with the driver signed in, or at once
 * ([start]), and then every UpdatePeriod seconds of the answer (AppSettings' refresh interval
 * without one). The answer is the driver's state: the current order
 * (kept in the memory cache as "CURRENT_ORDER", gone when there is none), its status, the delays
 * the driver may ask for, and being online; the screen in front then hears of it.
 */
class Updates private constructor(private val context: Context) {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance, so removeCallbacks in send can cancel the timed send.
     */
    private val next = Runnable { send("timer") }
    /**
     * Cleared only when this same screen pauses, so a late pause from an older screen leaves the
     * newer one in place.
     */
    private var front: Activity? = null
    /**
     * Set by the first send and never cleared, so the resume callback starts the cycle at most
     * once; after that the timer keeps it going.
     */
    private var running = false
    private val params = UpdateParamsFactory_Factory.newInstance(
        MobileCellHelper(context), AirModeRepository(context), Analytics(), CurrentOrderRepository(),
        LocationValidator({ AppState.lastKnownLocation }), SoundVolumeSource(), SoundStreamSource(), AdvertisingIdProvider(), GlobalFlags(),
    )

    init {
        AppLifecycle.doOnActivityResumed(context) {
            front = it
            // With no token nothing is sent, and a later resume checks again.
            if (!running && accountComponent(context).userRepository.token != null) send("start")
        }
        AppLifecycle.doOnActivityPaused(context) { if (front === it) front = null }
    }

    fun start(reason: String?) = send(reason)

    private fun send(reason: String?) {
        running = true
        // Cancels the pending timed send, because this send schedules the next one itself when its
        // answer arrives.
        handler.removeCallbacks(next)
        val koin = GlobalContext.get()
        koin.get<OrderActionsInvoker>().enqueue(object : UpdateCommand(context, params, koin.get(), reason) {
            override fun afterRequest(result: UpdateExResponse?, args: EventArgs) = apply(result, args)
        })
    }

    private fun apply(answer: UpdateExResponse?, args: EventArgs) {
        // Built from the event args whatever the answer is, so the screen hears of failures too.
        val result = RequestResult(args.Success, args.ServerFault, args.StatusCode, args.exception, null)
        // Online reflects only whether this request succeeded.
        AppState.online = args.Success
        if (answer != null && args.Success) {
            val order = answer.orderInfo
            MemoryCache.getInstance().put("CURRENT_ORDER", order)
            AppState.isOrderActive = order != null
            // With no order the id becomes "0" here, while AppSettings gets null.
            AppState.currentOrderId = order?.id ?: "0"
            AppState.orderId = AppState.currentOrderId
            AppState.orderStatus = answer.status?.type
            i9.AppState.orderStatus = StatusDto.TypeDto.entries.firstOrNull { it.value == answer.status?.type }
            // Delays are replaced only when the answer carries them; a missing list keeps the old
            // ones.
            answer.delays?.let { AppState.delays.clear(); AppState.delays.addAll(it) }
            AppSettings.currentOrderId = order?.id
            AppSettings.ordersCount = if (order != null) 1 else 0
            AppSettings.driverState = answer.status?.type ?: "EMPTY"
        }
        // UpdatePeriod is in seconds, so 30 gives 30000 ms. Zero, a negative number, a missing
        // period or no answer at all falls back to the refresh interval, so failures are retried
        // too.
        val period = answer?.status?.updatePeriod?.takeIf { it > 0 }?.let { it * 1000L } ?: AppSettings.getRefreshInterval()
        handler.postDelayed(next, period)
        // Only the first matching type in this order gets the result, and a screen that matches
        // none hears nothing.
        when (val screen = front) {
            is com.priravik.driver.core.listeners.ContentSource -> screen.onOrderArgsReceived(result)
            is com.priravik.driver.common.events.ContentSource -> screen.onCurrentOrderChanged(result)
            is com.priravik.driver.presentation.listeners.ContentSource -> screen.onDriverStateChanged(result)
            is RequestListener -> screen.onApiResult(ApiResponse(result))
        }
    }

    companion object {
        @JvmStatic
        fun of(context: Context): Updates = component(context, Updates::class.java) { Updates(it) }
    }
}

/** The start-up work of the updates: they follow the screens from the process start. */
class UpdatesInitializer : Initializer<Updates> {
    override fun create(context: Context) = Updates.of(context)

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
