package com.priravik.driver.feature.dialog

import com.priravik.driver.core.analytics.Analytics

/** Logs how the driver answered a dialog of [name] (e.g. "headsup", the offer notification). */
class DialogTracker(private val name: String) {
    fun onAccepted() = Analytics.getInstance().logEvent("dlg_${name}_accept")

    fun onDeclined() = Analytics.getInstance().logEvent("dlg_${name}_decline")

    fun onClosed() = Analytics.getInstance().logEvent("dlg_${name}_close")
}
