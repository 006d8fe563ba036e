/*
 * Drives the number-option sheet. It loads the option once on creation, validates each typed value
 * against the option's limits, and saves only a valid value before closing. A failed load closes
 * the sheet, while a failed save leaves it open with the typed value. Values live as text inside
 * the option copy held in state, and validity is recomputed on every change.
 */
package com.priravik.shared.feature.auto_assign_order.edit.edit_number_option.presentation

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.priravik.tea.Next
import com.priravik.tea.Store
import com.priravik.tea.TeaStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.networkComponent
import options.NumberOption

sealed class EditNumberOptionMessage {
    sealed class Ui : EditNumberOptionMessage() {
        class ValueChanged(val value: String) : Ui()
        object EndIconClicked : Ui()
        object CancelClicked : Ui()
        object ApplyClicked : Ui()
        object Dismissed : Ui()
    }

    class Loaded(val option: NumberOption) : EditNumberOptionMessage()
    object Saved : EditNumberOptionMessage()
    class Failed(val error: Throwable) : EditNumberOptionMessage()
}

sealed class EditNumberOptionNews {
    object Close : EditNumberOptionNews()
}

/** The option with the value as typed; [isValueInvalid]: it is no number or out of the option's range. */
data class EditNumberOptionState(val option: NumberOption?, val isValueInvalid: Boolean = false)

/**
 * Load fetches the option by id; Save sends a value, where null clears it.
 */
private sealed class Effect {
    class Load(val id: String) : Effect()
    class Save(val id: String, val value: String?) : Effect()
}

/**
 * The number option sheet's store: the option ("AutoAssignNumberOption" {id}), its value as the
 * driver types it, cleared by the end icon, and saved by Apply ("SetAutoAssignNumberOption" {id,
 * value}) when valid (an empty value clears the option); Cancel closes without saving.
 */
object EditNumberOptionStoreFactory {
    /**
     * Static so Java code can call create without the Companion.
     */
    @JvmStatic
    fun create(context: Context, optionId: String): Store<EditNumberOptionMessage, EditNumberOptionState, EditNumberOptionNews> {
        val client = networkComponent(context).apiClient
        val gson = Gson()
        suspend fun call(name: String, body: JsonObject) = withContext(Dispatchers.IO) { client.postText("api/v1/call/$name", body) }

        // Empty text is valid and text that is not a number is not; a number must sit within min
        // and max where set, and be whole unless isDecimal. For example, with min 1, max 10 and
        // whole numbers only, "2.5" fails on the fraction, "12" fails on max, and "7" passes.
        fun invalid(option: NumberOption, value: String?): Boolean {
            if (value.isNullOrEmpty()) return false
            val number = value.toDoubleOrNull() ?: return true
            return (option.min != null && number < option.min) || (option.max != null && number > option.max) || (!option.isDecimal && number % 1.0 != 0.0)
        }

        // Before the option has loaded, typing changes nothing and the state is returned as it is.
        fun withValue(state: EditNumberOptionState, value: String?) = state.option?.let { EditNumberOptionState(it.copy(value = value), invalid(it, value)) } ?: state

        return TeaStore(
            EditNumberOptionState(null),
            update = { state, message ->
                when (message) {
                    is EditNumberOptionMessage.Ui.ValueChanged -> Next(withValue(state, message.value))
                    EditNumberOptionMessage.Ui.EndIconClicked -> Next(withValue(state, ""))
                    EditNumberOptionMessage.Ui.CancelClicked -> Next(state, news = listOf(EditNumberOptionNews.Close))
                    // Apply does nothing without an option or with an invalid value; otherwise it
                    // saves, turning empty text into null.
                    EditNumberOptionMessage.Ui.ApplyClicked ->
                        if (state.option == null || state.isValueInvalid) Next(state)
                        else Next(state, listOf<Effect>(Effect.Save(optionId, state.option.value?.takeIf { it.isNotEmpty() })))
                    EditNumberOptionMessage.Ui.Dismissed -> Next(state)
                    is EditNumberOptionMessage.Loaded -> Next(EditNumberOptionState(message.option, invalid(message.option, message.option.value)))
                    // Saved closes the sheet. A failure closes it only if no option was loaded,
                    // that is, when the load itself failed.
                    EditNumberOptionMessage.Saved -> Next(state, news = listOf(EditNumberOptionNews.Close))
                    is EditNumberOptionMessage.Failed -> if (state.option != null) Next(state) else Next(state, news = listOf(EditNumberOptionNews.Close))
                }
            },
            effectHandler = { effect ->
                try {
                    when (effect) {
                        is Effect.Load -> EditNumberOptionMessage.Loaded(gson.fromJson(call("AutoAssignNumberOption", JsonObject().apply { addProperty("id", effect.id) }), NumberOption::class.java))
                        is Effect.Save -> {
                            // Gson stores a null value as JSON null; the reply text is not read,
                            // only the call's success matters.
                            call("SetAutoAssignNumberOption", JsonObject().apply { addProperty("id", effect.id); addProperty("value", effect.value) })
                            EditNumberOptionMessage.Saved
                        }
                    }
                } catch (e: Exception) {
                    EditNumberOptionMessage.Failed(e)
                }
            },
            initialEffects = listOf(Effect.Load(optionId)),
        )
    }
}
