/*
 * Runs the remove screen as a store. It fetches the list once at creation, then sends one removal
 * per tap, and each server answer replaces the shown list. Close news is emitted only when a
 * removal, not the first fetch, leaves the list empty.
 */
package com.priravik.shared.feature.order_notifications.directions.remove.presentation

import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.priravik.shared.feature.order_notifications.callServer
import com.priravik.tea.FieldState
import com.priravik.tea.Next
import com.priravik.tea.Store
import com.priravik.tea.TeaStore
import directions.IntercityDirection

/**
 * The state starts as loading with no value, and the list is kept through later loading and error
 * states.
 */
data class RemoveIntercityDirectionState(val directions: FieldState<List<IntercityDirection>>)

sealed class RemoveIntercityDirectionMessage {
    sealed class Ui : RemoveIntercityDirectionMessage() {
        data class RemoveClick(val direction: IntercityDirection) : Ui()
        object ErrorShown : Ui()
    }

    /**
     * removed is true only for answers to a removal, so an empty first fetch keeps the screen
     * open.
     */
    class Loaded(val directions: List<IntercityDirection>, val removed: Boolean) : RemoveIntercityDirectionMessage()
    class Failed(val error: Throwable) : RemoveIntercityDirectionMessage()
}

sealed class RemoveIntercityDirectionNews {
    object Close : RemoveIntercityDirectionNews()
}

/**
 * The driver's directions ("IntercityDirections"); a tapped one is removed
 * ("RemoveIntercityDirection" {id}, answering those left). With the last one removed the screen
 * closes.
 */
fun createRemoveIntercityDirectionStore(fragment: Fragment): Store<RemoveIntercityDirectionMessage, RemoveIntercityDirectionState, RemoveIntercityDirectionNews> {
    val context = fragment.requireContext().applicationContext
    // Each effect is an Int?: null fetches the list, and an id removes that direction.
    // initialEffects starts the fetch without any UI event.
    return TeaStore<RemoveIntercityDirectionMessage, RemoveIntercityDirectionState, Int?, RemoveIntercityDirectionNews>(
        RemoveIntercityDirectionState(FieldState.loading()),
        update = { state, message ->
            when (message) {
                is RemoveIntercityDirectionMessage.Ui.RemoveClick ->
                    Next(RemoveIntercityDirectionState(FieldState.loading(state.directions.value)), listOf(message.direction.id))
                // Clears the error, keeping the last list or an empty one.
                RemoveIntercityDirectionMessage.Ui.ErrorShown -> Next(RemoveIntercityDirectionState(FieldState.data(state.directions.value.orEmpty())))
                is RemoveIntercityDirectionMessage.Loaded -> Next(RemoveIntercityDirectionState(FieldState.data(message.directions)),
                    news = if (message.removed && message.directions.isEmpty()) listOf(RemoveIntercityDirectionNews.Close) else emptyList())
                is RemoveIntercityDirectionMessage.Failed -> Next(RemoveIntercityDirectionState(FieldState.error(message.error, state.directions.value)))
            }
        },
        effectHandler = { id ->
            try {
                val text = if (id == null) callServer(context, "IntercityDirections")
                    else callServer(context, "RemoveIntercityDirection", JsonObject().apply { addProperty("id", id) })
                // Both calls are parsed as the full list of remaining directions.
                RemoveIntercityDirectionMessage.Loaded(Gson().fromJson(text, Array<IntercityDirection>::class.java).toList(), id != null)
            } catch (e: Exception) {
                // Any exception from the call or from parsing becomes Failed, which keeps the
                // previous list beside the error.
                RemoveIntercityDirectionMessage.Failed(e)
            }
        },
        initialEffects = listOf(null),
    )
}
