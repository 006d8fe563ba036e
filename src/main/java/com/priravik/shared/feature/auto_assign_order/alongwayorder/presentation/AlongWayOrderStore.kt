/*
 * Builds the along-the-way store. Every server exchange goes through one helper that posts a JSON
 * body to api/v1/call/<name> and returns the reply text. Each place call (listing, adding,
 * ticking, removing) answers with the whole place list, so all of them end as one Loaded action
 * that rebuilds the rows. The search alone answers with a message and closes the screen. While a
 * call runs, the rows already shown stay inside the loading state.
 */
package com.priravik.shared.feature.auto_assign_order.alongwayorder.presentation

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.priravik.tea.FieldState
import com.priravik.tea.Next
import com.priravik.tea.Store
import com.priravik.tea.TeaStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.networkComponent

/** A place an order along the way may go to. */
class WaypointItem(@SerializedName("Id") val id: Int, @SerializedName("Address") val address: String, @SerializedName("Checked") val checked: Boolean)

sealed class AlongWayItem {
    object Header : AlongWayItem()
    /**
     * checked mirrors the place's own flag; isFirst and isLast mark its position among the places,
     * not among all rows.
     */
    data class Waypoint(val item: WaypointItem, val checked: Boolean, val isFirst: Boolean, val isLast: Boolean) : AlongWayItem()
    object Add : AlongWayItem()
}

/** The list, and whether the search can start (a place is ticked). */
data class AlongWayOrderState(val data: FieldState<List<AlongWayItem>>, val canSearch: Boolean)

sealed class AlongWayOrderAction {
    sealed class Ui : AlongWayOrderAction() {
        object AddItem : Ui()
        object Search : Ui()
        data class EditItem(val item: AlongWayItem.Waypoint) : Ui()
        data class OpenItem(val item: AlongWayItem.Waypoint) : Ui()
        /** The driver confirmed removing [item]. */
        data class RemoveRequested(val item: AlongWayItem.Waypoint) : Ui()
        /** The removal dialog was closed without removing. */
        object RemoveCancelled : Ui()
        data class WaypointSelected(val address: String, val lat: Double, val lon: Double) : Ui()
    }

    class Loaded(val items: List<WaypointItem>) : AlongWayOrderAction()
    class Failed(val error: Throwable) : AlongWayOrderAction()
    class Searched(val message: String) : AlongWayOrderAction()
}

sealed class AlongWayOrderNews {
    /** The place picker is needed (the screen takes it from its component). */
    object NeedsComponent : AlongWayOrderNews()
    data class ShowRemoveDialog(val item: AlongWayItem.Waypoint) : AlongWayOrderNews()
    object Finish : AlongWayOrderNews()
    data class ShowMessage(val message: String) : AlongWayOrderNews()
}

/** The server work: each call ends with the places as they are now (or the search's answer). */
private sealed class Effect {
    /**
     * A place call; the default empty body suits the initial list request.
     */
    class Call(val name: String, val body: JsonObject = JsonObject()) : Effect()
    class Search(val ids: List<Int>) : Effect()
}

/**
 * The along-the-way order screen's store: the driver's places ("AlongWayWaypoints"), added
 * ("AddAlongWayWaypoint"), ticked ("CheckAlongWayWaypoint"), removed after confirmation
 * ("RemoveAlongWayWaypoint"), and the search for orders towards the ticked ones
 * ("SearchAlongWayOrders"), which closes the screen.
 */
fun alongWayOrderStore(context: Context): Store<AlongWayOrderAction, AlongWayOrderState, AlongWayOrderNews> {
    val client = networkComponent(context).apiClient
    val gson = Gson()
    // Runs the post on the IO dispatcher so the network call does not block the caller's thread.
    suspend fun call(name: String, body: JsonObject) = withContext(Dispatchers.IO) { client.postText("api/v1/call/$name", body) }

    // Header, then one row per place, then the add row. Three places give Header, first, middle,
    // last, Add; one place is both first and last; no places give just Header and Add.
    fun items(list: List<WaypointItem>): List<AlongWayItem> =
        listOf(AlongWayItem.Header) + list.mapIndexed { i, w -> AlongWayItem.Waypoint(w, w.checked, i == 0, i == list.lastIndex) } + AlongWayItem.Add

    // Keeps the current rows as the loading value and queues exactly one effect.
    fun loading(state: AlongWayOrderState, effect: Effect) = Next<AlongWayOrderState, Effect, AlongWayOrderNews>(state.copy(data = FieldState.loading(state.data.value)), listOf(effect))

    // Loaded replaces the rows and enables search when any place is ticked; Failed keeps the old
    // rows inside the error and shows the error's message.
    return TeaStore(
        AlongWayOrderState(FieldState.loading(), false),
        update = { state, action ->
            val places = state.data.value.orEmpty().filterIsInstance<AlongWayItem.Waypoint>()
            when (action) {
                // Adding a place starts with news rather than an effect, because the screen must
                // supply the place picker; the chosen place comes back as WaypointSelected.
                AlongWayOrderAction.Ui.AddItem -> Next(state, news = listOf(AlongWayOrderNews.NeedsComponent))
                // Collects the ids of the ticked places from the rows currently held.
                AlongWayOrderAction.Ui.Search -> loading(state, Effect.Search(places.filter { it.checked }.map { it.item.id }))
                is AlongWayOrderAction.Ui.EditItem -> Next(state, news = listOf(AlongWayOrderNews.ShowRemoveDialog(action.item)))
                is AlongWayOrderAction.Ui.OpenItem -> loading(state, Effect.Call("CheckAlongWayWaypoint", JsonObject().apply {
                    addProperty("id", action.item.item.id)
                    // Sends the opposite of the row's current tick, so each tap toggles it.
                    addProperty("checked", !action.item.checked)
                }))
                is AlongWayOrderAction.Ui.RemoveRequested -> loading(state, Effect.Call("RemoveAlongWayWaypoint", JsonObject().apply { addProperty("id", action.item.item.id) }))
                // Closing the removal dialog without removing leaves the state and rows as they
                // are.
                AlongWayOrderAction.Ui.RemoveCancelled -> Next(state)
                is AlongWayOrderAction.Ui.WaypointSelected -> loading(state, Effect.Call("AddAlongWayWaypoint", JsonObject().apply {
                    addProperty("address", action.address)
                    addProperty("lat", action.lat)
                    addProperty("lon", action.lon)
                }))
                is AlongWayOrderAction.Loaded -> Next(AlongWayOrderState(FieldState.data(items(action.items)), action.items.any { it.checked }))
                is AlongWayOrderAction.Failed -> Next(state.copy(data = FieldState.error(action.error, state.data.value)), news = listOf(AlongWayOrderNews.ShowMessage(action.error.message.orEmpty())))
                is AlongWayOrderAction.Searched -> Next(state, news = listOf(AlongWayOrderNews.ShowMessage(action.message), AlongWayOrderNews.Finish))
            }
        },
        effectHandler = { effect ->
            try {
                // Every place call is parsed as an array of places. The search joins the ids into
                // one comma-separated string and reads the reply's "message". Any exception,
                // including a reply missing that field, becomes Failed.
                when (effect) {
                    is Effect.Call -> AlongWayOrderAction.Loaded(gson.fromJson(call(effect.name, effect.body), Array<WaypointItem>::class.java).toList())
                    is Effect.Search -> AlongWayOrderAction.Searched(
                        gson.fromJson(call("SearchAlongWayOrders", JsonObject().apply { addProperty("ids", effect.ids.joinToString(",")) }), JsonObject::class.java).get("message").asString
                    )
                }
            } catch (e: Exception) {
                AlongWayOrderAction.Failed(e)
            }
        },
        initialEffects = listOf(Effect.Call("AlongWayWaypoints")),
    )
}
