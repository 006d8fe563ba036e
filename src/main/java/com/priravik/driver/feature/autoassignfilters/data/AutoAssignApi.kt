package com.priravik.driver.feature.autoassignfilters.data

import android.content.Context
import api.ApiException
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.priravik.driver.domain.model.AutoAssignFilter
import com.priravik.driver.domain.model.FilterOption
import com.priravik.driver.errors.UserVisibleException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.networkComponent

/**
 * The auto-assign filters' named calls: "AutoAssignFilters" (the list), "AutoAssignFilter" {id}
 * (one, -1 for a new one's defaults), "SaveAutoAssignFilter" {id, name, color, options},
 * "RemoveAutoAssignFilter" {id}, "SortAutoAssignFilters" {ids}. A refusal becomes a
 * [UserVisibleException] with the server's text ([AutoAssignOffException] while auto-assign is off).
 */
class AutoAssignApi(context: Context) {
    private val client = networkComponent(context).apiClient
    private val gson = Gson()

    class FilterDetails(
        @SerializedName("Name") val name: String,
        @SerializedName("Color") val color: String?,
        @SerializedName("Colors") val colors: List<String>,
        @SerializedName("Options") val options: List<FilterOption>
    )

    suspend fun filters(): List<AutoAssignFilter> =
        gson.fromJson(call("AutoAssignFilters", JsonObject()), object : TypeToken<List<AutoAssignFilter>>() {}.type)

    suspend fun filter(id: Int): FilterDetails = gson.fromJson(call("AutoAssignFilter", JsonObject().apply { addProperty("id", id) }), FilterDetails::class.java)

    suspend fun save(id: Int, name: String, color: String?, options: List<FilterOption>) {
        call("SaveAutoAssignFilter", JsonObject().apply {
            addProperty("id", id)
            addProperty("name", name)
            addProperty("color", color)
            add("options", JsonObject().apply { options.forEach { addProperty(it.code, it.value) } })
        })
    }

    suspend fun remove(id: Int) {
        call("RemoveAutoAssignFilter", JsonObject().apply { addProperty("id", id) })
    }

    suspend fun sort(ids: List<Int>) {
        call("SortAutoAssignFilters", JsonObject().apply { addProperty("ids", ids.joinToString(",")) })
    }

    private suspend fun call(name: String, body: JsonObject): String = withContext(Dispatchers.IO) {
        try {
            client.postText("api/v1/call/$name", body)
        } catch (e: ApiException) {
            throw if (e.code == 403) AutoAssignOffException(e.message.orEmpty()) else UserVisibleException(e.message.orEmpty())
        }
    }
}

/** The server's refusal because auto-assign is off for the driver; [message] says why. */
class AutoAssignOffException(message: String) : Exception(message)
