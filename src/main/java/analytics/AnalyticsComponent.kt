package analytics

import android.content.Context
import di.component
import timber.log.Timber

class AnalyticsComponent {
    val lazyAnalyticsTracker = lazy { AnalyticsTracker() }
}

fun analyticsComponent(context: Context): AnalyticsComponent =
    component(context, AnalyticsComponent::class.java) { AnalyticsComponent() }

/** Stand-in for the analytics back end, which can't be had here: events go to the log. */
class AnalyticsTracker {
    fun track(event: String) = Timber.tag("Analytics").i(event)

    fun trackScreenShown() = track("sound_settings_shown")

    fun trackRestoreClicked() = track("sound_settings_restore_clicked")

    fun trackRestoreConfirmed() = track("sound_settings_restore_confirmed")
}
