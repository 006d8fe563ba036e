package com.priravik.driver.utils

import android.content.Context
import app.appComponent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.priravik.driver.push.PushMessage

/** The driver's push messages on the device, newest first, kept in the app's settings as JSON. */
class NotificationStore private constructor(context: Context) {
    private val prefs = appComponent(context).prefs
    private val gson = Gson()

    @Synchronized
    fun getAll(): MutableList<PushMessage> =
        prefs.getString(KEY, null)?.let { gson.fromJson<MutableList<PushMessage>>(it, object : TypeToken<MutableList<PushMessage>>() {}.type) } ?: ArrayList()

    /** Adds the message, or puts it in place of the one with its id. */
    @Synchronized
    fun save(message: PushMessage) {
        val all = getAll()
        val index = all.indexOfFirst { it.id == message.id }
        if (index >= 0) all[index] = message else all.add(0, message)
        write(all)
    }

    @Synchronized
    fun delete(ids: Collection<String>) = write(getAll().filterNot { it.id in ids })

    private fun write(messages: List<PushMessage>) = prefs.edit().putString(KEY, gson.toJson(messages)).commit()

    companion object {
        private const val KEY = "push_messages"

        @JvmStatic
        fun getInstance(context: Context) = di.component(context, NotificationStore::class.java) { NotificationStore(it) }
    }
}
