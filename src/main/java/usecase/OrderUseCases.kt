package usecase

import kotlinx.coroutines.flow.Flow
import timer.Timer

/** The countdown of the timer of [Timer.Kind]. */
class ObserveTimer {
    operator fun invoke(kind: Timer.Kind): Flow<Timer.State> = Timer.state(kind)
}

/** The feed-time picker's limits: the longest arrival time the driver may pick and the default, in minutes. */
class GetArrivalTime(private val maxMinutes: Int = 60, private val defaultMinutes: Int = 10) {
    class ArrivalTime(val maxMinutes: Int, val defaultMinutes: Int)

    operator fun invoke() = ArrivalTime(maxMinutes, defaultMinutes)
}
