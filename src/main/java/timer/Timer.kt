package timer

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The app's countdowns, one per kind; a running one counts down its remaining milliseconds. */
object Timer {
    enum class Kind { OrderAssignment }

    sealed class State {
        data class Running(val startedAt: Long, val elapsed: Long, val remaining: Long) : State()
        object Stopped : State()
    }

    private val states = Kind.values().associateWith { MutableStateFlow<State>(State.Stopped) }

    fun state(kind: Kind): StateFlow<State> = states.getValue(kind)

    fun set(kind: Kind, state: State) {
        states.getValue(kind).value = state
    }
}
