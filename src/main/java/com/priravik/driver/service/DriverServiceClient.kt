package com.priravik.driver.service

import android.content.Context
import android.content.Intent

/**
 * The screens' line to the driver's background work: [sendEvent] broadcasts the event inside the
 * app (action [ACTION_EVENT], extras "event" and "silent") for whoever handles it.
 */
class DriverServiceClient private constructor(private val context: Context) {
    fun sendEvent(event: String, silent: Boolean) {
        context.sendBroadcast(Intent(ACTION_EVENT).setPackage(context.packageName).putExtra("event", event).putExtra("silent", silent))
    }

    companion object {
        const val ACTION_EVENT = "com.priravik.driver.DRIVER_EVENT"

        @JvmStatic
        fun getInstance(context: Context) = DriverServiceClient(context.applicationContext ?: context)
    }
}
