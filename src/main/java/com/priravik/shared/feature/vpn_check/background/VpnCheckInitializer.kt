/*
 * Starts VPN-check monitoring at app startup through the androidx startup library. It builds a
 * monitor from the VPN dependency graphs and connects it to activity and process lifecycle events.
 * It also starts the monitor and adds an activity-destroyed callback.
 */
package com.priravik.shared.feature.vpn_check.background

import android.app.Activity
import android.app.Application
import android.content.Context
import ba0.ActivityCallbacks
import e80.VpnCheckGraphs
import e80.VpnConfigs
import e80.VpnSettings
import androidx.startup.Initializer
import ii.AppLifecycle
import q20.VpnCheckRepository

internal class VpnCheckInitializer : Initializer<Unit> {

    /**
     * Runs with no other initializers required first.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

    override fun create(context: Context) {
        setupVpnCheck(context)
    }

    fun setupVpnCheck(context: Context) {
        // If the context does not resolve to an Application, nothing is registered and no
        // monitoring starts.
        val application = context.applicationContext as? Application ?: return
        val deps = VpnCheckGraphs.from(context)
        val monitor = VpnCheckMonitor(
            eventController = VpnCheckRepository.from(context).eventController(),
            settings = VpnSettings.from(context).settings().value,
            status = deps.status().value,
            state = deps.state().value,
            config = VpnConfigs.from(context).config().value,
            notifier = deps.notifier(),
            detectorState = deps.detectorState().value
        )
        // The lifecycle hooks are attached before start, so the monitor is connected to these
        // events before it begins.
        AppLifecycle.doOnActivityResumed(context, monitor::onActivityResumed)
        AppLifecycle.doOnActivityPaused(context, monitor::onActivityPaused)
        AppLifecycle.doOnProcessResumed(monitor::onProcessResumed)
        AppLifecycle.doOnProcessStopped(monitor::onProcessStopped)
        monitor.start()
        // Destroyed activities are forwarded through a separate application callback.
        application.registerActivityLifecycleCallbacks(object : ActivityCallbacks() {
            override fun onActivityDestroyed(activity: Activity) {
                monitor.onActivityDestroyed(activity)
            }
        })
    }

}
