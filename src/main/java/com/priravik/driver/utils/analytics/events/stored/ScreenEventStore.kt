package com.priravik.driver.utils.analytics.events.stored

import com.priravik.driver.utils.analytics.events.Event

/** The last screen-open event of each screen, by the screen's class name. */
object ScreenEventStore {
    private val events = mutableMapOf<String, Event>()

    @JvmStatic
    fun getEvents(): MutableMap<String, Event> = events
}
