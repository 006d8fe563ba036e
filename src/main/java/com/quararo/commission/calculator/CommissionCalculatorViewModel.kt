/*
 * Keeps the calculator screen's state in a LiveData and sends one-off events through a
 * SingleLiveEvent. On creation it asks the repository to calculate with no types, keeps the
 * returned options and ticks those marked applied. Each tick or untick replaces the ticked set,
 * redraws the rows and starts another calculation. That calculation's answer is kept only if the
 * ticks have not changed again in the meantime. Apply sends the calculated commissions, or the
 * first ones when none were calculated, together with the ticked types. onError ends both progress
 * indicators and passes the error on as ShowError.
 */
package com.quararo.commission.calculator

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import base.BaseViewModel
import com.quararo.commission.CommissionRepository
import com.quararo.commission.calculator.CommissionInfoViewModel.Text
import domain.Commission
import domain.CommissionInfo
import domain.CommissionOption
import items.CalculatorItem
import items.CommissionItem
import items.HeaderItem
import pk.SingleLiveEvent

/**
 * The commission calculator for a car and tariff (arguments autoId, tariffId): the options,
 * ticked as the driver has them ("GetCommissionCalculator"); each tick recalculates the
 * commissions for the ticked options, and Apply opens the commission choice with them.
 */
class CommissionCalculatorViewModel(private val repository: CommissionRepository, handle: SavedStateHandle) : BaseViewModel() {
    class Factory(private val context: Context) {
        fun create(handle: SavedStateHandle) = CommissionCalculatorViewModel(CommissionRepository(context), handle)
    }

    /**
     * The state starts with the progress shown and Apply disabled until the first calculation
     * fills it. calculatedCommissions stays empty while the ticks match the applied options.
     */
    data class State(
        val isProgressVisible: Boolean = true, val items: List<CalculatorItem> = emptyList(),
        val commissions: List<Commission> = emptyList(), val calculatedCommissions: List<Commission> = emptyList(),
        val isApplyEnabled: Boolean = false, val isCommissionLoading: Boolean = false,
    )

    sealed class Action {
        object Apply : Action()
        class BlockedClick(val item: CommissionItem) : Action()
        class CheckClick(val item: CommissionItem) : Action()
        class ItemClick(val item: CommissionItem) : Action()
    }

    class Link(val url: String)

    sealed class Event {
        class ShowToast(val message: Text) : Event()
        class OpenLink(val link: Link) : Event()
        class ShowInfo(val info: CommissionInfo) : Event()
        class OpenSelection(val commissions: List<Commission>, val selectedTypes: Set<String>) : Event()
        class ShowError(val error: Throwable) : Event()
    }

    /**
     * Both arguments must be present: a missing autoId or tariffId throws here, when the view
     * model is created.
     */
    private val autoId: String = handle["autoId"]!!
    private val tariffId: String = handle["tariffId"]!!
    private val mutableState = MutableLiveData(State())
    val state: LiveData<State> get() = mutableState
    val events = SingleLiveEvent<Event>()
    private var options = emptyList<CommissionOption>()
    private var selected = emptySet<String>()
    /**
     * Recomputed from options on every read, so it always follows the latest loaded options.
     */
    private val applied get() = options.filter { it.isApplied }.map { it.type }.toSet()

    init {
        launch {
            val calculation = repository.calculate(autoId, tariffId, null)
            options = calculation.options
            selected = applied
            // Replaces the whole state, which hides the progress, fills the rows and the first
            // commissions, and enables Apply.
            update { State(false, items(), calculation.commissions, isApplyEnabled = true) }
        }
    }

    /**
     * The header comes first, then one row per option, checked when its type is in selected.
     */
    private fun items() = listOf(HeaderItem) + options.map { CommissionItem(it, it.type in selected) }

    private fun update(change: State.() -> State) {
        // Needs a current state. mutableState starts with State(), so the !! holds as long as
        // nothing sets the value to null.
        mutableState.value = mutableState.value!!.change()
    }

    fun onAction(action: Action) {
        val state = mutableState.value!!
        when (action) {
            // Example: if nothing was recalculated, or the ticks went back to the applied set,
            // calculatedCommissions is empty and the first commissions are sent instead.
            Action.Apply -> events.value = Event.OpenSelection(state.calculatedCommissions.ifEmpty { state.commissions }, selected)
            is Action.BlockedClick -> events.value = Event.ShowToast(Text(action.item.option.details?.text))
            is Action.ItemClick -> events.value = action.item.option.details?.url?.let { Event.OpenLink(Link(it)) }
                ?: Event.ShowInfo(CommissionInfo(action.item.option.valueText))
            is Action.CheckClick -> recalculate(if (action.item.isChecked) selected - action.item.id else selected + action.item.id)
        }
    }

    /** Ticks [types] and recalculates; an answer for types since changed again is dropped. */
    private fun recalculate(types: Set<String>) {
        // selected is set before the request starts, so the check after the answer can tell
        // whether the driver changed the ticks meanwhile.
        selected = types
        update { copy(items = items(), isApplyEnabled = false, isCommissionLoading = true) }
        launch {
            val calculation = repository.calculate(autoId, tariffId, types)
            // Example: ticking A requests {A}, then ticking B before that answer makes selected
            // {A, B}. The {A} answer no longer matches and is dropped, leaving loading on until
            // the {A, B} answer arrives.
            if (types != selected) return@launch
            // Ticks equal to the applied set give no calculated commissions, so Apply falls back
            // to the ones from the first load.
            val calculated = if (types == applied) emptyList() else calculation.commissions
            update { copy(calculatedCommissions = calculated, isApplyEnabled = true, isCommissionLoading = false) }
        }
    }

    override fun onError(e: Exception) {
        // Rows and commissions already shown stay; only the progress indicators are turned off.
        update { copy(isProgressVisible = false, isCommissionLoading = false) }
        events.value = Event.ShowError(e)
    }
}
