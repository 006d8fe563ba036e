/*
 * Turns each of AppsFlyer's four attribution callbacks into a named event for the event sender.
 * Each event is launched on the given scope, so the callback returns at once. Null data becomes an
 * empty map, and a failure's text is sent under "error", where it may be null.
 */
package com.quararo.analytics

import com.appsflyer.AppsFlyerConversionListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tracking.TrackingComponent

/** Hands what AppsFlyer says about this install's attribution on as analytics events. */
class AppsFlyerTracker(
    private val scope: CoroutineScope,
    private val eventSender: TrackingComponent.EventSender
) : AppsFlyerConversionListener {
    private fun send(event: String, params: Map<String, Any?>) {
        scope.launch { eventSender.send(event, params) }
    }

    override fun onConversionDataSuccess(data: MutableMap<String, Any>?) = send("af_conversion", data.orEmpty())
    override fun onConversionDataFail(error: String?) = send("af_conversion_failed", mapOf("error" to error))
    override fun onAppOpenAttribution(data: MutableMap<String, String>?) = send("af_app_open", data.orEmpty())
    override fun onAttributionFailure(error: String?) = send("af_attribution_failed", mapOf("error" to error))
}
