/*
 * Collects device and order state into a string map of parameters for a status update: reason,
 * Play services availability, distance, advertising id, air mode, location, cell, GPS, memory,
 * volume, route and charging. create is the entry point; it calls the helpers in a fixed order,
 * and each helper writes its keys into the same mutable map. The GPS and memory strings are cached
 * in instance fields and recomputed at most once per five seconds of elapsed realtime, so one
 * instance carries state between calls. Memory, location-manager and audio queries run on
 * Dispatchers.Default.
 */
package com.priravik.driver.feature.commandinvoker.command

import Da.StringUtils
import Ga.RouteMonitor
import Jj.GlobalFlags
import Kg.SoundStream
import Kg.SoundStreamSource
import Kg.SoundVolumeSource
import L9.LocationValidator
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.media.AudioManager
import android.os.BatteryManager
import android.os.SystemClock
import androidx.core.content.ContextCompat
import bg.AdvertisingIdProvider
import ck.MobileCellHelper
import ck.getMemoryInfo
import ck.isLocationEnabledCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.priravik.remote.dto.update_ex.StatusDto
import i9.AppState
import i9.Formats
import i9.Settings
import java.text.NumberFormat
import java.util.concurrent.TimeUnit
import k9.LocationParams.locationParamsMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import q2.Analytics
import t9.AirModeRepository
import t9.CurrentOrderRepository

/**
 * Reuse one instance across create calls; the throttling and the cached memory strings live in its
 * fields.
 */
internal class UpdateParamsFactory(
    private val mobileCellHelper: MobileCellHelper,
    private val airModeRepository: AirModeRepository,
    private val analytics: Analytics,
    private val currentOrderRepository: CurrentOrderRepository,
    private val locationValidator: LocationValidator,
    private val getSoundVolume: SoundVolumeSource,
    private val getSoundStream: SoundStreamSource,
    private val getAdvertisingId: AdvertisingIdProvider,
    private val getGlobalFlags: GlobalFlags
) {

    companion object {
        /**
         * 5000 ms between recomputations of the GPS and memory values.
         */
        private val STATUS_UPDATE_PERIOD = TimeUnit.SECONDS.toMillis(5)

        /**
         * Appends the available memory as a readable byte count, prefixed with '!' when the system
         * reports low memory.
         */
        private fun addAvailMem(b: StringBuilder, mi: ActivityManager.MemoryInfo): StringBuilder {
            if (mi.lowMemory) {
                b.append('!')
            }
            StringUtils.humanReadableByteCount(mi.availMem, b)
            return b
        }

        /**
         * The threshold is formatted only on the first call and then cached in the factory, so
         * later changes to mi.threshold are not picked up.
         */
        private fun addThreshold(b: StringBuilder, f: UpdateParamsFactory, mi: ActivityManager.MemoryInfo): StringBuilder {
            if (f.memThreshold == null) {
                f.memThreshold = StringBuilder(4)
                StringUtils.humanReadableByteCount(mi.threshold, f.memThreshold!!)
            }
            b.append(f.memThreshold)
            return b
        }

        /**
         * Same caching as addThreshold, but for totalMem.
         */
        private fun addMemMax(b: StringBuilder, f: UpdateParamsFactory, mi: ActivityManager.MemoryInfo): StringBuilder {
            if (f.memMax == null) {
                f.memMax = StringBuilder(4)
                StringUtils.humanReadableByteCount(mi.totalMem, f.memMax!!)
            }
            b.append(f.memMax)
            return b
        }

        /**
         * Returns a flag and a point list. For COURIER_SET or MISSION_START the flag is 1, and the
         * points are the remaining route, or the remaining route followed by the completed one
         * when offRouteOnly is false. For any other status the flag is 0 and only the completed
         * route is returned.
         */
        private fun getRouteInfo(factory: UpdateParamsFactory, offRouteOnly: Boolean): Pair<Int, List<Location>> {
            return when (AppState.orderStatus) {
                StatusDto.TypeDto.COURIER_SET, StatusDto.TypeDto.MISSION_START -> {
                    val points =
                        if (offRouteOnly) factory.currentOrderRepository.getRoute() else (factory.currentOrderRepository.getRoute() + factory.currentOrderRepository.getCompletedRoute())
                    1 to points
                }
                else -> 0 to factory.currentOrderRepository.getCompletedRoute()
            }
        }
    }

    private var memoryStatus: StringBuilder? = null
    private var memThreshold: StringBuilder? = null
    private var memMax: StringBuilder? = null

    /**
     * Long.MIN_VALUE marks "never computed".
     */
    private var lastMemoryStatusMS = Long.MIN_VALUE
    private var lastGpsStatusMS = Long.MIN_VALUE

    private var gpsStatus: String? = null

    /**
     * The sentinel is tested first because currentMS - Long.MIN_VALUE overflows to a negative
     * value and would block the first update. Example: last 10000, current 14999 gives 4999 <
     * 5000, so false; current 15000 gives true.
     */
    private fun canUpdateParam(lastUpdateMS: Long, currentMS: Long): Boolean {
        return lastUpdateMS == Long.MIN_VALUE || (currentMS - lastUpdateMS) >= STATUS_UPDATE_PERIOD
    }

    /**
     * Registering a null receiver for ACTION_BATTERY_CHANGED returns the sticky battery intent. A
     * missing intent or status maps to -1 and then "0", and any exception also yields "0".
     */
    private fun addChargingParam(map: MutableMap<String, String>, context: Context) {
        val isCharging = runCatching {
            val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            val batteryStatusIntent = ContextCompat.registerReceiver(context, null, intentFilter, ContextCompat.RECEIVER_EXPORTED)
            val status = batteryStatusIntent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
            if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) 1 else 0
        }.getOrDefault(0)
        map["charging"] = isCharging.toString()
    }

    /**
     * Reuses the cached status if it exists and less than five seconds have passed.
     */
    private suspend fun addGpsParam(map: MutableMap<String, String>, context: Context, currentMS: Long) {
        if (gpsStatus != null && !canUpdateParam(lastGpsStatusMS, currentMS)) {
            map["gps"] = gpsStatus.toString()
            return
        }

        // The timestamp is set before the query, so an error result "-3" is also cached for the
        // full period.
        lastGpsStatusMS = currentMS
        // "-2": no location service, "-1": location off, "1": a provider enabled, "0": none, "-3": error
        gpsStatus = try {
            val locationManager = ContextCompat.getSystemService(context, LocationManager::class.java)
            withContext(Dispatchers.Default) {
                when {
                    locationManager == null -> "-2"
                    !locationManager.isLocationEnabledCompat() -> "-1"
                    locationManager.isProviderEnabled() -> "1"
                    else -> "0"
                }
            }
        } catch (th: Throwable) {
            "-3"
        }
        map["gps"] = gpsStatus.toString()
    }

    /**
     * True when either the GPS or the network provider is enabled. As a member extension it can
     * only be called with this factory in scope.
     */
    fun LocationManager.isProviderEnabled(): Boolean {
        return isProviderEnabled(LocationManager.GPS_PROVIDER) || isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * Produces "avail_threshold_total", for example "!" plus the available memory when low, or
     * "null" if no MemoryInfo is returned. It uses the same five-second throttle as the GPS value.
     */
    private suspend fun addMemoryParam(map: MutableMap<String, String>, context: Context, currentMS: Long) {
        if (memoryStatus != null && !canUpdateParam(lastMemoryStatusMS, currentMS)) {
            map["mem"] = memoryStatus.toString()
            return
        }

        lastMemoryStatusMS = currentMS

        val builder = StringBuilder(14)
        val memoryInfo = withContext(Dispatchers.Default) { context.getMemoryInfo() }
        if (memoryInfo == null) {
            builder.append("null")
        } else {
            addAvailMem(builder, memoryInfo).append('_')
            addThreshold(builder, this, memoryInfo).append('_')
            addMemMax(builder, this, memoryInfo)
        }
        // The builder itself is cached; toString builds a fresh String for the map.
        memoryStatus = builder
        map["mem"] = memoryStatus.toString()
    }

    /**
     * Only SUCCESS counts as available; any other result, such as an update being required, maps
     * to "0".
     */
    private fun isGooglePlayServicesAvailable(context: Context): Boolean {
        val googleApi = GoogleApiAvailabilityLight.getInstance()
        val status = googleApi.isGooglePlayServicesAvailable(context)
        return status == ConnectionResult.SUCCESS
    }

    /**
     * Maps the configured sound stream to an AudioManager stream, using the ring stream for
     * unmatched values. It returns "null" when AudioManager is missing or any call throws.
     */
    private fun getSystemVolume(context: Context, fmt: java.text.NumberFormat): String {
        val am = ContextCompat.getSystemService(context, AudioManager::class.java) ?: return "null"
        val stream = when (getSoundStream()) {
            SoundStream.Music -> AudioManager.STREAM_MUSIC
            SoundStream.Notification -> AudioManager.STREAM_NOTIFICATION
            SoundStream.Ring -> AudioManager.STREAM_RING
            SoundStream.Alarm -> AudioManager.STREAM_ALARM
            else -> AudioManager.STREAM_RING
        }
        return try {
            val cur = am.getStreamVolume(stream)
            val max = am.getStreamMaxVolume(stream)

            // The volume is reported as a fraction of the maximum, for example 7 of 15 becomes
            // fmt's rendering of 0.4667.
            val value = (fmt.format(cur.toFloat() / max))

            // The normal ringer mode adds no suffix; silent and vibrate add a tagged suffix.
            val state = when (am.ringerMode) {
                AudioManager.RINGER_MODE_NORMAL -> ""
                AudioManager.RINGER_MODE_SILENT -> "-silent"
                AudioManager.RINGER_MODE_VIBRATE -> "-vibrate"
                else -> "-wtf"
            }

            value + state
        } catch (th: Throwable) {
            "null"
        }
    }

    /**
     * Result is "appVolume-systemVolume", both formatted with the same formatter, for example an
     * app value followed by "-null" when AudioManager is unavailable.
     */
    private suspend fun getVolumeParamValue(context: Context): String {
        val fmt = Formats.decimalFormatter()
        val volume = fmt.format(getSoundVolume())
        val systemVolume = withContext(Dispatchers.Default) {
            getSystemVolume(context, fmt)
        }
        return "$volume-$systemVolume"
    }

    /**
     * Runs two RouteMonitor passes. The first uses only the remaining route and is used to detect
     * off-route; the second uses the full route to get the distance.
     */
    private fun addRouteInfoParams(map: MutableMap<String, String>) {
        // A null or empty id or "0" means no order, so no route keys are added.
        val orderId = AppState.orderId
            ?.takeIf(String::isNotEmpty)
            ?.takeIf { it != "0" }
            ?: return
        map["order"] = orderId

        // A missing version is sent as an empty string rather than omitting the key.
        val ver: String? = AppState.orderVersion
        map["orderVersion"] = ver ?: ""

        getRouteInfo(this, true).let {
            RouteMonitor.update(
                it.second!!,
                Settings.routeParams,
                it.first!!,
                locationValidator
            )
            // The off-route result is read right after the first update, before the second update
            // runs with a different point list.
            if (RouteMonitor.isOffRoute()) {
                analytics.trackEvent("sRouteChange")
                map["offRoute"] = "1"
            }
        }
        val routeCount = getRouteInfo(this, false).let {
            RouteMonitor.update(
                it.second!!,
                Settings.routeParams,
                it.first!!,
                locationValidator
            )
            // Only a positive distance is kept; zero or negative leaves "dd" out.
            RouteMonitor.getDistance().takeIf { v -> v > 0 }
        }

        if (routeCount != null) {
            map["dd"] = routeCount.toString()
        }
    }

    /**
     * A null or empty reason becomes "normal". The stateTimestamp is "-1" when no global flags are
     * available.
     */
    suspend fun create(context: Context, reason: String?): Map<String, String> {
        val map = mutableMapOf<String, String>()
        map["reason"] = if (reason.isNullOrEmpty()) "normal" else reason
        map["ga"] = if (isGooglePlayServicesAvailable(context)) "1" else "0"
        map["distance"] = AppState.sumDistance.toString()
        getAdvertisingId()?.takeIf { it.isNotEmpty() }?.let {
            map["advertId"] = it
        }
        if (airModeRepository.isAirModeEnabled()) {
            map["fm"] = "1"
        }

        val stateTimestamp =
            getGlobalFlags()?.let { systemState -> systemState.timestamp }?.toString() ?: "-1"
        map["stateTimestamp"] = stateTimestamp

        // Merged maps overwrite existing keys with the same name. "root" is set afterwards, so it
        // is always "0".
        map += locationParamsMap()
        map += mobileCellHelper.getCellParams()
        map["root"] = "0"

        // One elapsed-realtime reading is shared by the GPS and memory throttles; this clock is
        // not affected by wall-clock changes.
        val currentMS = SystemClock.elapsedRealtime()
        addGpsParam(map, context, currentMS)
        addMemoryParam(map, context, currentMS)

        map["vol"] = getVolumeParamValue(context)

        addRouteInfoParams(map)
        addChargingParam(map, context)

        return map
    }
}
