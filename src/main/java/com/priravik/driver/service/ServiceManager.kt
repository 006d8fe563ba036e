package com.priravik.driver.service

import android.content.Context
import app.appComponent
import settings.SoundSettings

/** Keeps the settings the app's background work runs with; [reloadSettings] takes them up again after they change. */
class ServiceManager private constructor(private val context: Context) {
    /** The sounds in use (setting key to ringtone URI; absent: the default). */
    var sounds: Map<String, String> = emptyMap()
        private set

    init {
        reloadSettings()
    }

    fun reloadSettings() {
        val prefs = appComponent(context).prefs
        sounds = SoundSettings.keys.mapNotNull { key -> prefs.getString(key, null)?.let { key to it } }.toMap()
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): ServiceManager = di.component(context, ServiceManager::class.java) { ServiceManager(it) }
    }
}
