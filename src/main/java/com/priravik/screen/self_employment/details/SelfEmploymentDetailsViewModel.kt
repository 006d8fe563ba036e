/*
 * Turns the shared status into which detail actions are enabled, and turns user actions into
 * messages for the screen. The state follows the repository's status flow, skipping the null
 * before the first load, and starts with both actions off. Choosing an option calls the server and
 * shows its reply; onError turns an exception into a message.
 */
package com.priravik.screen.self_employment.details

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.priravik.screen.self_employment.SelfEmploymentRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import pk.SingleLiveEvent

/** The steps of the onboarding about registering as self-employed. */
sealed class OnboardingStep {
    /**
     * Six fixed steps, which the first action sends in this order.
     */
    object First : OnboardingStep()
    object Second : OnboardingStep()
    object Third : OnboardingStep()
    object Fourth : OnboardingStep()
    object Fifth : OnboardingStep()
    object Sixth : OnboardingStep()
}

/**
 * Self-employment details: the first action (how to register, while not registered) shows the
 * onboarding, the second (while registered) opens the tax service's page, the footer offers to
 * work as self-employed or not, and the choice goes to the server.
 */
class SelfEmploymentDetailsViewModel(private val repository: SelfEmploymentRepository, private val taxServiceLink: String) : BaseViewModel() {
    data class State(val isFirstActionEnabled: Boolean = false, val isSecondActionEnabled: Boolean = false)

    sealed class Action {
        object ActionOne : Action()
        object ActionTwo : Action()
        object Footer : Action()
        data class Option(val enabled: Boolean) : Action()
    }

    class Text(val text: String)

    sealed class Msg {
        class Onboarding(val items: List<OnboardingStep>) : Msg()
        class ShowMessage(val value: Text) : Msg()
        class Redirect(val value: String) : Msg()
        /**
         * Asks the screen to offer the choice that returns here as Action.Option.
         */
        object ShowActionsMenu : Msg()
    }

    /**
     * Collection starts at creation because of Eagerly. For example, registered true gives the
     * first action off and the second on. Once a status exists, exactly one of the two actions is
     * on.
     */
    val state: StateFlow<State> = repository.status.filterNotNull()
        .map { State(isFirstActionEnabled = !it.registered, isSecondActionEnabled = it.registered) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, State())

    private val events = SingleLiveEvent<Msg>()
    val messages: LiveData<Msg> get() = events

    init {
        // Skips the call when a status is already present, as it is after the activity's own load.
        if (repository.status.value == null) launch { repository.load() }
    }

    fun onAction(action: Action) {
        when (action) {
            // Always lists all six steps, from First to Sixth.
            Action.ActionOne -> events.value = Msg.Onboarding(
                listOf(OnboardingStep.First, OnboardingStep.Second, OnboardingStep.Third, OnboardingStep.Fourth, OnboardingStep.Fifth, OnboardingStep.Sixth),
            )
            Action.ActionTwo -> events.value = Msg.Redirect(taxServiceLink)
            Action.Footer -> events.value = Msg.ShowActionsMenu
            is Action.Option -> launch { events.value = Msg.ShowMessage(Text(repository.setEnabled(action.enabled))) }
        }
    }

    /**
     * A null exception message is shown as empty text.
     */
    override fun onError(e: Exception) {
        events.value = Msg.ShowMessage(Text(e.message.orEmpty()))
    }
}
