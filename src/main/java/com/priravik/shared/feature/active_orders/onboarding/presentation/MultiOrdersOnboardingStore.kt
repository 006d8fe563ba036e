package com.priravik.shared.feature.active_orders.onboarding.presentation

import app.appComponent
import androidx.fragment.app.Fragment
import com.priravik.tea.Next
import com.priravik.tea.Store
import com.priravik.tea.TeaStore
import variants.ImageVariant

/** Set once the driver has gone through (or closed) the multi-order onboarding. */
const val MULTI_ORDERS_ONBOARDING_SHOWN = "multi_orders_onboarding_shown"

/** The step shown (1 to [stepCount]), whether it may be closed, and the pictures' variant. */
data class MultiOrdersOnboardingState(val step: Int, val stepCount: Int, val canClose: Boolean, val variant: ImageVariant?)

sealed class MultiOrdersOnboardingAction {
    sealed class Ui : MultiOrdersOnboardingAction() {
        object NextClick : Ui()
        object BackClick : Ui()
        object CloseClick : Ui()
    }
}

sealed class MultiOrdersOnboardingNews {
    object Back : MultiOrdersOnboardingNews()
}

/**
 * The three steps of the multi-order onboarding: Next goes on (from the last step it ends), Back
 * goes back a step, Close (when [canClose]) ends it; once ended it is marked seen.
 */
fun multiOrdersOnboardingStore(fragment: Fragment, canClose: Boolean): Store<MultiOrdersOnboardingAction, MultiOrdersOnboardingState, MultiOrdersOnboardingNews> {
    val context = fragment.requireContext()
    val prefs = appComponent(context.applicationContext).prefs
    fun end(state: MultiOrdersOnboardingState) = Next<MultiOrdersOnboardingState, Unit, MultiOrdersOnboardingNews>(state, news = listOf(MultiOrdersOnboardingNews.Back))
        .also { prefs.edit().putBoolean(MULTI_ORDERS_ONBOARDING_SHOWN, true).apply() }
    return TeaStore<MultiOrdersOnboardingAction, MultiOrdersOnboardingState, Unit, MultiOrdersOnboardingNews>(
        MultiOrdersOnboardingState(1, 3, canClose, ImageVariant.of(context)),
        update = { state, action ->
            when (action) {
                MultiOrdersOnboardingAction.Ui.NextClick -> if (state.step < state.stepCount) Next(state.copy(step = state.step + 1)) else end(state)
                MultiOrdersOnboardingAction.Ui.BackClick -> Next(state.copy(step = maxOf(1, state.step - 1)))
                MultiOrdersOnboardingAction.Ui.CloseClick -> if (state.canClose) end(state) else Next(state)
            }
        },
    )
}
