/*
 * Loads one commission's details once, on creation, and exposes them as a LiveData state. One-off
 * effects go through a private SingleLiveEvent, which is shown to the screen as a LiveData. The
 * items are a CommissionHeaderItem followed by one CommissionDetailItem per detail. The Share
 * action rebuilds its text lines from those items, so sharing before loading ends gives no lines.
 * A failure resets the state to an empty, non-loading one and sends the exception's message as an
 * Error effect.
 */
package com.quararo.commission.calculator

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import base.BaseViewModel
import com.quararo.commission.CommissionRepository
import items.CommissionDetailItem
import items.CommissionHeaderItem
import models.CommissionSummary
import pk.SingleLiveEvent

/**
 * A commission's details ("GetCommissionInfo" with the commission's Id from the screen's
 * arguments): a header, a row for each detail (a row with a link opens it), and its summary to
 * share.
 */
class CommissionInfoViewModel(private val repository: CommissionRepository, handle: SavedStateHandle) : BaseViewModel() {
    /** Makes the view model for a screen from its saved state (its arguments). */
    class Factory(private val context: Context) {
        fun create(handle: SavedStateHandle) = CommissionInfoViewModel(CommissionRepository(context), handle)
    }

    /**
     * items mixes the header object with detail rows, hence the element type Any. The share lines
     * filter it by type.
     */
    data class State(val loading: Boolean = true, val items: List<Any> = emptyList(), val summary: CommissionSummary? = null)

    class Text(val text: String?)

    sealed class Action {
        class OpenDetail(val item: CommissionDetailItem) : Action()
        class Share(val summary: CommissionSummary) : Action()
    }

    sealed class Effect {
        class Toast(val message: Text) : Effect()
        class Error(val message: Text) : Effect()
        class Share(val summary: CommissionSummary, val lines: List<String>) : Effect()
        class Navigate(val destination: String) : Effect()
    }

    private val mutableState = MutableLiveData(State())
    val state: LiveData<State> get() = mutableState

    private val events = SingleLiveEvent<Effect>()
    val effects: LiveData<Effect> get() = events

    /**
     * A missing id becomes 0, and the info is still requested for it.
     */
    private val id: Long = handle.get<Long>("id") ?: 0L

    init {
        launch {
            val info = repository.info(id)
            mutableState.value = State(false, listOf(CommissionHeaderItem) + info.details.map(::CommissionDetailItem), info.summary)
        }
    }

    /**
     * OpenDetail navigates to the detail's link URL, or else toasts its description. Share joins
     * each detail's title and description with ": " and drops a null part. For example, title
     * "Fee" with no description gives "Fee".
     */
    fun onAction(action: Action) {
        when (action) {
            is Action.OpenDetail -> action.item.detail.link?.url?.let { events.value = Effect.Navigate(it) }
                ?: run { events.value = Effect.Toast(Text(action.item.detail.description)) }
            is Action.Share -> events.value = Effect.Share(action.summary, mutableState.value?.items.orEmpty()
                .filterIsInstance<CommissionDetailItem>().map { listOfNotNull(it.detail.title, it.detail.description).joinToString(": ") })
        }
    }

    override fun onError(e: Exception) {
        // A fresh State drops any items and summary loaded before.
        mutableState.value = State(loading = false)
        events.value = Effect.Error(Text(e.message))
    }
}
