/*
 * Holds the commission list screen in a StateFlow and sends one-off navigation through effects and
 * texts through error. On creation it may first set a commission chosen in the choice dialog, then
 * loads the list and renders it. The list holds every tariff's commission when the tariffs
 * argument is true. Rendering rebuilds the whole state from the stored list and the expanded flag,
 * so expanding or collapsing makes no new request. Clicks that need data read it from the current
 * state and do nothing when it is missing.
 */
package com.quararo.commission.info

import android.os.Bundle
import base.BaseViewModel
import com.quararo.commission.CommissionList
import com.quararo.commission.CommissionRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import model.AutoTariff
import model.Commission
import model.Commissions
import pk.SingleLiveEvent

/**
 * The driver's commissions ("GetCommissions"): a warning, the commission rows (the first, all
 * when expanded), the car and tariff, and the recommendations. With the argument tariffs it lists
 * every tariff's commission; with type (from the commission choice) it first sets that commission
 * on the tariff tariffId with the options types ("SetCommission").
 */
class CommissionListViewModel(private val repository: CommissionRepository, private val args: Bundle?) : BaseViewModel() {
    /**
     * Before the first render, isLoading is true and hasContent is false. onError keeps whatever
     * is shown and only stops the loading.
     */
    data class State(
        val hasContent: Boolean = false, val isLoading: Boolean = true, val warning: Commission.Warning? = null,
        val commissions: Commissions? = null, val autoTariff: AutoTariff? = null,
        val recommendations: List<Commission.Recommendation> = emptyList(),
    )

    sealed class Action {
        object AutoTariffClicked : Action()
        object ChangeTariffClicked : Action()
        object CalculateClicked : Action()
        object ExpandClicked : Action()
        class RecommendationClicked(val link: String) : Action()
        class WarningClicked(val warning: Commission.Warning) : Action()
    }

    sealed class Effect {
        object OpenAutoTariff : Effect()
        object OpenTariffs : Effect()
        class OpenCalculator(val auto: AutoTariff.Auto, val tariff: AutoTariff.Tariff) : Effect()
        class OpenRecommendation(val recommendation: Commission.Recommendation) : Effect()
    }

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> get() = mutableState
    val effects = SingleLiveEvent<Effect>()

    /** A text for the driver (hypertext): a failure's reason, or the warning's details. */
    val error = SingleLiveEvent<String?>()
    /**
     * The list stays null until loaded, and render does nothing while it is null.
     */
    private var list: CommissionList? = null
    private var expanded = false

    init {
        launch {
            // Choosing runs before loading, so the list already shows the new commission. When
            // type is given, tariffId and types must also be there or the !! throws. A failing
            // choose skips the loading below.
            args?.getString("type")?.let { repository.choose(args.getString("tariffId")!!, it, args.getStringArray("types")!!.toList()) }
            list = repository.list(args?.getBoolean("tariffs") == true)
            render()
        }
    }

    private fun render() {
        val list = list ?: return
        // Example: three commissions collapsed gives the first one only, expanded false and "more"
        // true. One commission gives "more" false. An empty list gives null commissions.
        val commissions = list.commissions.takeIf { it.isNotEmpty() }
            ?.let { Commissions(if (expanded) it else it.take(1), expanded, it.size > 1) }
        mutableState.value = State(true, false, list.warning, commissions, list.autoTariff, list.recommendations)
    }

    fun onAction(action: Action) {
        when (action) {
            Action.AutoTariffClicked -> effects.value = Effect.OpenAutoTariff
            Action.ChangeTariffClicked -> effects.value = Effect.OpenTariffs
            // Does nothing until an auto tariff has been loaded.
            Action.CalculateClicked -> state.value.autoTariff?.let { effects.value = Effect.OpenCalculator(it.auto, it.tariff) }
            Action.ExpandClicked -> {
                expanded = !expanded
                render()
            }
            is Action.RecommendationClicked -> state.value.recommendations.firstOrNull { it.link == action.link }
                ?.let { effects.value = Effect.OpenRecommendation(it) }
            is Action.WarningClicked -> error.value = action.warning.details
        }
    }

    /**
     * The shown content stays; only the loading ends, and the failure's message goes to error.
     */
    override fun onError(e: Exception) {
        mutableState.value = mutableState.value.copy(isLoading = false)
        error.value = e.message
    }
}
