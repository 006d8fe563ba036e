package com.priravik.driver.feature.driverinfo.changeinn

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.gson.JsonObject
import com.priravik.driver.domain.model.InnInfo
import com.priravik.driver.network.RequestRunner
import com.priravik.driver.network.ServerMessage

/**
 * Loads and saves the driver's INN: `GET api/v1/profile/inn` gives the [InnInfo];
 * `POST api/v1/profile/inn` `{number}` sets it ("" removes it) and answers `{message}`.
 */
class ChangeInnViewModel(private val view: ChangeInnView, private val context: Context) {
    fun loadInnInfo() = RequestRunner.run<InnInfo>(context, InnInfo::class.java, { it.send("GET", PATH) }) {
        val info = it.data
        if (info != null) view.onInfoLoaded(info) else view.onLoadFailed(Exception(it.result.message))
    }

    fun saveInn(number: String) {
        val body = JsonObject().apply { addProperty("number", number) }
        RequestRunner.run<ServerMessage>(context, ServerMessage::class.java, { it.postText(PATH, body) }) {
            val answer = it.data
            if (it.result.success && answer != null) view.showError(answer.message.orEmpty()) else view.onLoadFailed(Exception(it.result.message))
        }
    }

    /** Opens the app [packageName], or its store page when it isn't installed. */
    fun openApp(packageName: String) {
        val intent = context.packageManager.getLaunchIntentForPackage(packageName)
            ?: Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        runCatching { context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    }

    private companion object {
        const val PATH = "api/v1/profile/inn"
    }
}
