/*
 * Posts the call named [name] to api/v1/call/<name> through the app's API client on the IO
 * dispatcher and returns the answer as text for the caller to parse.
 */
package com.priravik.shared.feature.order_notifications

import android.content.Context
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.networkComponent

/** The named server call [name] with [body]; its answer's text. */
internal suspend fun callServer(context: Context, name: String, body: JsonObject = JsonObject()): String {
    val client = networkComponent(context.applicationContext).apiClient
    return withContext(Dispatchers.IO) { client.postText("api/v1/call/$name", body) }
}
