/*
 * Runs the order notification settings screen as a store: update turns each intent into a new
 * state plus effects or news, and the effect handler makes each effect one server call whose
 * answer returns as a Loaded or Failed intent. The null effect given at start loads the list; a
 * JsonObject effect saves one switch, and its reply replaces the whole list and title.
 */
package o60

import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.priravik.shared.feature.order_notifications.callServer
import com.priravik.tea.FieldState
import com.priravik.tea.Next
import com.priravik.tea.Store
import com.priravik.tea.TeaStore
import n60.NotificationItem

/** The rows ([rating]) and the screen's title ([notifications]). */
data class OrderNotificationsState(val rating: FieldState<List<NotificationItem>>, val notifications: FieldState<String>)

/**
 * Ui intents come from the screen; Loaded and Failed come only from the effect handler.
 */
sealed class OrderNotificationsIntent {
    sealed class Ui : OrderNotificationsIntent() {
        data class ItemClicked(val item: NotificationItem) : Ui()
        object Stopped : Ui()
        object ErrorDismissed : Ui()
    }

    class Loaded(val title: String, val items: List<NotificationItem>) : OrderNotificationsIntent()
    class Failed(val error: Throwable) : OrderNotificationsIntent()
}

sealed class OrderNotificationsNews {
    /** A value row was opened: the intercity directions it counts. */
    object ShowWebView : OrderNotificationsNews()
}

/**
 * Gson fills it from the JSON keys title and items, matched by property name.
 */
private class Answer(val title: String, val items: List<NotificationItem>)

/**
 * The order notification settings ("OrderNotifications"): a switch row is turned over
 * ("SetOrderNotification" {id, rating}); a value row (the intercity directions) opens its screen.
 */
object OrderNotificationsStoreFactory {
    fun create(fragment: Fragment): Store<OrderNotificationsIntent, OrderNotificationsState, OrderNotificationsNews> {
        // The effect handler keeps the application context, not the fragment or its activity.
        val context = fragment.requireContext().applicationContext
        return TeaStore<OrderNotificationsIntent, OrderNotificationsState, JsonObject?, OrderNotificationsNews>(
            OrderNotificationsState(FieldState.loading(), FieldState.loading()),
            update = { state, intent ->
                when (intent) {
                    is OrderNotificationsIntent.Ui.ItemClicked -> if (intent.item.isChecked) {
                        // The rows stay on screen, marked loading, while the switch is saved.
                        Next(state.copy(rating = FieldState.loading(state.rating.value)), listOf(JsonObject().apply {
                            addProperty("id", intent.item.id)
                            // Flips the switch: a rating of 1 sends 0, and any other value sends
                            // 1.
                            addProperty("rating", if (intent.item.rating == 1) 0 else 1)
                        }))
                    } else {
                        Next(state, news = listOf(OrderNotificationsNews.ShowWebView))
                    }
                    OrderNotificationsIntent.Ui.Stopped -> Next(state)
                    // Clears the error and keeps the rows, or shows an empty list if none were
                    // loaded.
                    OrderNotificationsIntent.Ui.ErrorDismissed -> Next(state.copy(rating = FieldState.data(state.rating.value.orEmpty())))
                    is OrderNotificationsIntent.Loaded -> Next(OrderNotificationsState(FieldState.data(intent.items), FieldState.data(intent.title)))
                    is OrderNotificationsIntent.Failed -> Next(state.copy(rating = FieldState.error(intent.error, state.rating.value)))
                }
            },
            effectHandler = { body: JsonObject? ->
                try {
                    // A null body means the initial load, sent with an empty JSON body; any
                    // exception, parsing included, becomes Failed.
                    val answer = Gson().fromJson(callServer(context, if (body == null) "OrderNotifications" else "SetOrderNotification", body ?: JsonObject()), Answer::class.java)
                    OrderNotificationsIntent.Loaded(answer.title, answer.items)
                } catch (e: Exception) {
                    OrderNotificationsIntent.Failed(e)
                }
            },
            initialEffects = listOf(null),
        )
    }
}
