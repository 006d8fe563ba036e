package statistics

import android.content.Context
import di.component

class StatisticsComponent {
    val lazyStatisticsRepository = lazy { StatisticsRepository() }
}

fun statisticsComponent(context: Context): StatisticsComponent = component(context, StatisticsComponent::class.java) { StatisticsComponent() }

/** Handed to the login flow; its calls come with the screens that use it. */
class StatisticsRepository
