package com.quararo.permission_wizard

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.core.content.ContextCompat
import kotlinx.coroutines.delay

/**
 * Something the app needs the driver to allow: a runtime permission (asked in the system dialog),
 * a system setting (changed on the settings screen), or a warning (only read). [name] is the
 * permission's (or the setting's) name; a required one can't be skipped.
 */
sealed class Permission(val name: String, val isRequired: Boolean) {
    abstract fun isGranted(context: Context): Boolean

    /** The settings screen where the driver allows it. */
    open fun settingsIntent(context: Context): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))

    /** Whether it is granted, waiting a little for the system to take up a change just made on its settings screen. */
    suspend fun awaitGranted(context: Context): Boolean {
        repeat(5) {
            if (isGranted(context)) return true
            delay(100)
        }
        return isGranted(context)
    }

    class Runtime(name: String, isRequired: Boolean, val hasAlternativeTitle: Boolean = false) : Permission(name, isRequired) {
        override fun isGranted(context: Context) = ContextCompat.checkSelfPermission(context, name) == android.content.pm.PackageManager.PERMISSION_GRANTED
    }

    class System(name: String, isRequired: Boolean, private val action: String, private val granted: (Context) -> Boolean) : Permission(name, isRequired) {
        override fun isGranted(context: Context) = granted(context)

        override fun settingsIntent(context: Context) = Intent(action, Uri.parse("package:" + context.packageName))
    }

    /** Read once: it counts as granted when the ignore policy no longer shows it. */
    class Warning(name: String, private val policy: (Context) -> Boolean) : Permission(name, false) {
        override fun isGranted(context: Context) = !policy(context)
    }

    override fun equals(other: Any?) = other is Permission && other.name == name

    override fun hashCode() = name.hashCode()

    companion object {
        fun phoneCalls() = Runtime(Manifest.permission.CALL_PHONE, false)

        fun location(background: Boolean) = if (background && Build.VERSION.SDK_INT >= 29) {
            Runtime(Manifest.permission.ACCESS_BACKGROUND_LOCATION, true, hasAlternativeTitle = true)
        } else {
            Runtime(Manifest.permission.ACCESS_FINE_LOCATION, true)
        }

        fun backgroundLocation() = location(config.AppSettings.locationMode > 1)

        fun overlay() = System("overlay", false, Settings.ACTION_MANAGE_OVERLAY_PERMISSION) { Settings.canDrawOverlays(it) }

        fun phoneState() = Runtime(Manifest.permission.READ_PHONE_STATE, false)

        fun batteryOptimization() = System("battery_optimization", false, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) {
            it.getSystemService(PowerManager::class.java)?.isIgnoringBatteryOptimizations(it.packageName) == true
        }

        fun autoStart() = Warning("auto_start") { permissions.IgnoreShowPolicy(it).shouldShow(Warning("auto_start") { false }) }

        fun bubbles() = System("bubbles", false, Settings.ACTION_APP_NOTIFICATION_BUBBLE_SETTINGS) { bubbles.BubblesManager(it).isAllowed() }

        fun fullScreenIntent() = System("full_screen_intent", false, Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT) { device.DeviceChecks.canUseFullScreenIntent(it) }

        fun exactAlarm() = System("exact_alarm", false, Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM) { device.DeviceChecks.canScheduleExactAlarms(it) }

        fun notifications() = Runtime("android.permission.POST_NOTIFICATIONS", false)
    }
}
