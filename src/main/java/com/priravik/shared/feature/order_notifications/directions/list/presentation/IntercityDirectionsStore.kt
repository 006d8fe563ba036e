/*
 * Runs the intercity directions list as a TEA store. UI events and server answers pass through a
 * pure update that returns the new state, news for the fragment and effects. Each effect is a
 * nullable JSON body run against the server: null fetches the list, and a body toggles one
 * direction. Either answer is the full list and returns as Loaded or Failed. No effect runs at
 * creation, so the screen must send Started to load.
 */
package com.priravik.shared.feature.order_notifications.directions.list.presentation

import androidx.core.app.NotificationManagerCompat
import app.appComponent
import com.priravik.shared.feature.order_notifications.directions.onboarding.presentation.DIRECTIONS_ONBOARDING_SHOWN
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.priravik.shared.feature.order_notifications.callServer
import com.priravik.tea.FieldState
import com.priravik.tea.Next
import com.priravik.tea.Store
import com.priravik.tea.TeaStore
import directions.IntercityDirection

/** The directions, whether the settings menu shows (there are directions to remove), and whether the add sheet is up. */
data class IntercityDirectionsState(
    val result: FieldState<List<IntercityDirection>>,
    val menuItemVisible: Boolean,
    val addDirectionDialogVisible: Boolean,
)

/**
 * Ui events come from the screen. Loaded and Failed come only from the effect handler.
 */
sealed class IntercityDirectionsEvent {
    sealed class Ui : IntercityDirectionsEvent() {
        object Started : Ui()
        object AddClick : Ui()
        object ConfirmAdd : Ui()
        object DialogDismissed : Ui()
        object MenuSettings : Ui()
        data class DirectionClick(val direction: IntercityDirection) : Ui()
        object ErrorShown : Ui()
    }

    class Loaded(val directions: List<IntercityDirection>) : IntercityDirectionsEvent()
    class Failed(val error: Throwable) : IntercityDirectionsEvent()
}

sealed class IntercityDirectionsNews {
    /** Create a direction, starting from its places. */
    object Location : IntercityDirectionsNews()
    /** The app's notifications are off in the system: its settings open. */
    object Permission : IntercityDirectionsNews()
    /** The directions' onboarding: the first time the driver has none. */
    object Notifications : IntercityDirectionsNews()
    /** The screen that removes directions. */
    object OpenAppSettings : IntercityDirectionsNews()
}

/**
 * The driver's intercity directions ("IntercityDirections"); a tap turns one on or off
 * ("SetIntercityDirectionEnabled" {id, enabled}); turning one on while the system holds back the
 * app's notifications asks for them first. The first time the driver has none, the directions'
 * onboarding shows.
 */
object IntercityDirectionsStores {
    fun create(fragment: Fragment): Store<IntercityDirectionsEvent, IntercityDirectionsState, IntercityDirectionsNews> {
        val context = fragment.requireContext().applicationContext
        val prefs = appComponent(context).prefs
        // Marks the result as loading while keeping the directions already shown, and asks for one
        // effect carrying body.
        fun loading(state: IntercityDirectionsState, body: JsonObject?) =
            Next<IntercityDirectionsState, JsonObject?, IntercityDirectionsNews>(state.copy(result = FieldState.loading(state.result.value)), listOf(body))
        return TeaStore<IntercityDirectionsEvent, IntercityDirectionsState, JsonObject?, IntercityDirectionsNews>(
            IntercityDirectionsState(FieldState.initial(), false, false),
            update = { state, event ->
                when (event) {
                    IntercityDirectionsEvent.Ui.Started -> loading(state, null)
                    IntercityDirectionsEvent.Ui.AddClick -> Next(state.copy(addDirectionDialogVisible = true))
                    // Confirming closes the add sheet and asks the fragment to start creating a
                    // direction.
                    IntercityDirectionsEvent.Ui.ConfirmAdd -> Next(state.copy(addDirectionDialogVisible = false), news = listOf(IntercityDirectionsNews.Location))
                    IntercityDirectionsEvent.Ui.DialogDismissed -> Next(state.copy(addDirectionDialogVisible = false))
                    IntercityDirectionsEvent.Ui.MenuSettings -> Next(state, news = listOf(IntercityDirectionsNews.OpenAppSettings))
                    is IntercityDirectionsEvent.Ui.DirectionClick ->
                        if (!event.direction.enabled && !NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                            // Turning a direction on while the system's notifications are off
                            // sends no request. Turning one off never checks them.
                            Next(state, news = listOf(IntercityDirectionsNews.Permission))
                        } else {
                            // The body flips the direction's current flag. For example, a disabled
                            // direction with id 7 sends {"id":7,"enabled":true}.
                            loading(state, JsonObject().apply {
                                addProperty("id", event.direction.id)
                                addProperty("enabled", !event.direction.enabled)
                            })
                        }
                    // Clears a shown error back to data. It keeps the last list, or an empty one
                    // if none was ever loaded.
                    IntercityDirectionsEvent.Ui.ErrorShown -> Next(state.copy(result = FieldState.data(state.result.value.orEmpty())))
                    is IntercityDirectionsEvent.Loaded -> Next(state.copy(result = FieldState.data(event.directions), menuItemVisible = event.directions.isNotEmpty()),
                        news = if (event.directions.isEmpty() && !prefs.getBoolean(DIRECTIONS_ONBOARDING_SHOWN, false)) listOf(IntercityDirectionsNews.Notifications) else emptyList())
                    is IntercityDirectionsEvent.Failed -> Next(state.copy(result = FieldState.error(event.error, state.result.value)))
                }
            },
            effectHandler = { body ->
                try {
                    // An empty JsonObject serves as the list call's body. Both calls answer the
                    // whole list, so Loaded runs after every toggle. The menu shows only for a
                    // non-empty list, and the onboarding news repeats on each empty answer until
                    // DIRECTIONS_ONBOARDING_SHOWN is set.
                    val text = callServer(context, if (body == null) "IntercityDirections" else "SetIntercityDirectionEnabled", body ?: JsonObject())
                    IntercityDirectionsEvent.Loaded(Gson().fromJson(text, Array<IntercityDirection>::class.java).toList())
                } catch (e: Exception) {
                    // Any exception from the call or from parsing becomes Failed. Failed keeps the
                    // previous list beside the error and leaves the menu's visibility as it was.
                    IntercityDirectionsEvent.Failed(e)
                }
            },
        )
    }
}
