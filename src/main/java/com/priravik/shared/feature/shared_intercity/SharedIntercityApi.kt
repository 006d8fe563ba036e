package com.priravik.shared.feature.shared_intercity

import android.content.Context
import com.google.gson.JsonObject
import com.priravik.model.waypoints.City
import com.priravik.model.waypoints.Waypoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.networkComponent
import routing.WaypointType

/** The named server call [name] with [body]; its answer. */
internal suspend fun callServer(context: Context, name: String, body: JsonObject = JsonObject()): JsonObject {
    val client = networkComponent(context.applicationContext).apiClient
    return withContext(Dispatchers.IO) { client.post("api/v1/call/$name", body) }
}

/** A trip's end as the server writes it: {address, cityId, city}. */
internal fun JsonObject.toWaypoint(): Waypoint {
    val city = get("city")?.takeIf { !it.isJsonNull }?.let { City(get("cityId")?.asLong ?: 0L, it.asString) }
    return Waypoint(null, WaypointType.ENDPOINT, false, null, city, get("address").asString, null, null, null, null, null, null)
}

internal fun Waypoint.toJson() = JsonObject().apply {
    addProperty("address", mainAddress)
    city?.let { addProperty("cityId", it.id); addProperty("city", it.name) }
}

/** The trip's end from the driver app's address search ("extra_waypoint" is its WaypointResponse there), else null. */
@Suppress("DEPRECATION")
fun addressSearchWaypoint(data: android.content.Intent?): Waypoint? =
    (data?.getParcelableExtra<android.os.Parcelable>("extra_waypoint") as? com.priravik.driver.responses.WaypointResponse)?.run {
        val position = if (latitude != null && longitude != null) com.priravik.models.Position(latitude, longitude) else null
        val city = placeName?.let { City(placeId, it) }
        Waypoint(null, WaypointType.ENDPOINT, false, position, city, mainAddress ?: displayAddress, subAddress, null, null, null, null, null)
    }
