package com.priravik.driver.settings.maps.online

import android.content.Context

/** The online map provider the driver chose, kept in the settings by its key. */
class OnlineMapsViewModel(context: Context) {
    private val prefs = context.getSharedPreferences("city_maps", Context.MODE_PRIVATE)

    fun getSelectedMapKey(): String? = prefs.getString("online_map", null)

    fun selectMap(key: String?) {
        prefs.edit().putString("online_map", key).apply()
    }
}
