package com.priravik.driver.service

import android.content.Context
import di.component
import timber.log.Timber

/**
 * The driver's background service as the screens reach it: they start an event ([sendEvent],
 * e.g. the offer's ring) and stop it; the running ones are [activeEvents]. The service's sound and
 * vibration are not played here (no device audio): the events are logged.
 */
class ServiceHelper private constructor() {
    private val events = LinkedHashSet<Int>()

    val activeEvents: Set<Int> get() = events.toSet()

    fun sendEvent(event: Int) {
        events += event
        Timber.d("service event %d", event)
    }

    fun stopEvent(event: Int) {
        events -= event
    }

    companion object {
        @JvmStatic
        fun get(context: Context): ServiceHelper = component(context, ServiceHelper::class.java) { ServiceHelper() }

        @JvmStatic
        fun from(context: Context): ServiceHelper = get(context)
    }
}
