package com.priravik.shared.feature.vpn_check.background

import android.app.Activity
import e80.VpnCheckState
import e80.VpnConfigs
import e80.VpnDetector
import e80.VpnNotifier
import e80.VpnSettings
import kotlinx.coroutines.flow.MutableStateFlow
import q20.VpnCheckRepository

/**
 * Checks for a VPN each time a screen comes up: while one is on, the driver is warned once per
 * stay in the foreground, and each newly found VPN is reported.
 */
class VpnCheckMonitor(
    private val eventController: VpnCheckRepository.EventController,
    private val settings: VpnSettings.Settings,
    private val status: MutableStateFlow<Boolean>,
    private val state: VpnCheckState,
    private val config: VpnConfigs.Config,
    private val notifier: VpnNotifier,
    private val detectorState: VpnDetector
) {
    private var current: Activity? = null

    fun start() {
        status.value = settings.checkEnabled && detectorState.isVpnActive()
    }

    fun onActivityResumed(activity: Activity) {
        current = activity
        check()
    }

    fun onActivityPaused(activity: Activity) {
        if (current === activity) current = null
    }

    fun onActivityDestroyed(activity: Activity) = notifier.dismiss(activity)

    fun onProcessResumed() = check()

    fun onProcessStopped() {
        state.warned = false
    }

    private fun check() {
        val on = settings.checkEnabled && detectorState.isVpnActive()
        if (on && !status.value) eventController.vpnDetected()
        status.value = on
        val activity = current ?: return
        if (on && !state.warned) {
            state.warned = true
            notifier.show(activity, config)
        }
    }
}
