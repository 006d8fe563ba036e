package com.priravik.shared.feature.order_notifications.directions.onboarding.presentation

import app.appComponent
import androidx.fragment.app.Fragment
import com.priravik.tea.Next
import com.priravik.tea.Store
import com.priravik.tea.TeaStore

/** Set once the driver has seen the intercity directions' onboarding. */
const val DIRECTIONS_ONBOARDING_SHOWN = "intercity_directions_onboarding_shown"

sealed class IntercityDirectionsOnboardingMessage {
    sealed class Ui : IntercityDirectionsOnboardingMessage() {
        object Close : Ui()
    }
}

sealed class IntercityDirectionsOnboardingNews {
    object Close : IntercityDirectionsOnboardingNews()
}

/** The onboarding of intercity directions: closing it marks it seen, so it is not shown again. */
fun createIntercityDirectionsOnboardingStore(fragment: Fragment): Store<IntercityDirectionsOnboardingMessage, Unit, IntercityDirectionsOnboardingNews> {
    val prefs = appComponent(fragment.requireContext().applicationContext).prefs
    return TeaStore<IntercityDirectionsOnboardingMessage, Unit, Unit, IntercityDirectionsOnboardingNews>(Unit, update = { state, _ ->
        prefs.edit().putBoolean(DIRECTIONS_ONBOARDING_SHOWN, true).apply()
        Next(state, news = listOf(IntercityDirectionsOnboardingNews.Close))
    })
}
