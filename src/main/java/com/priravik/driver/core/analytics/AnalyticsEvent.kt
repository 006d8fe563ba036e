/*
 * Keeps an event's parameters in a LinkedHashMap, so toString lists them in insertion order.
 * Analytics.logEvent appends that string to the event name.
 */
package com.priravik.driver.core.analytics

/** The parameters of one analytics event, in the order they were added. */
open class AnalyticsEvent {
    val params: MutableMap<String, Any?> = LinkedHashMap()

    /**
     * Returns this, so calls can be chained. A repeated key replaces its value but keeps its first
     * position.
     */
    fun put(key: String, value: Any?): AnalyticsEvent = apply { params[key] = value }

    fun add(key: String, value: Any?): AnalyticsEvent = put(key, value)

    fun addParam(key: String, value: Any?): AnalyticsEvent = put(key, value)

    override fun toString(): String = params.toString()

    companion object {
        @JvmStatic
        fun of(key: String, value: Any?): AnalyticsEvent = AnalyticsEvent().put(key, value)

        @JvmStatic
        fun create(key: String, value: Any?): AnalyticsEvent = of(key, value)
    }
}
