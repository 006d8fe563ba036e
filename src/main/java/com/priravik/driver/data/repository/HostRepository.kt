package com.priravik.driver.data.repository

import android.content.SharedPreferences
import com.priravik.driver.app.AppState
import network.ApiClient

/**
 * The dispatch server hosts a deep link gives: kept under "server_hosts", the first becomes the
 * "server_url" the app's calls go to (http:// when the host names no scheme).
 */
class HostRepository(private val prefs: SharedPreferences) {
    fun saveHosts(hosts: List<String>) {
        val list = hosts.map { it.trim() }.filter { it.isNotEmpty() }
        if (list.isEmpty()) return
        val first = list.first().let { if (it.contains("://")) it else "http://$it" }
        prefs.edit().putString("server_hosts", list.joinToString(",")).putString(ApiClient.KEY_SERVER_URL, "${first.trimEnd('/')}/").commit()
        AppState.hostsApplied = true
    }
}
