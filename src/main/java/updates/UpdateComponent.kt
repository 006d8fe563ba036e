/*
 * Holds the app update's state in one StateFlow: UpdateManager publishes states and observers
 * collect them. The component creates the manager lazily, on first access.
 */
package updates

import android.content.Context
import di.component
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Where the app's own update stands: none running, being downloaded (percent), or installed. */
sealed class UpdateState {
    object Idle : UpdateState()
    data class Downloading(val percent: Int) : UpdateState()
    object Installed : UpdateState()

    /**
     * Idle counts as finished too, so only a running download reads as unfinished.
     */
    fun isFinished() = this !is Downloading
}

class UpdateManager {
    private val state = MutableStateFlow<UpdateState>(UpdateState.Idle)

    fun observeState(): StateFlow<UpdateState> = state

    fun publish(newState: UpdateState) {
        // A StateFlow skips a value equal to its current one, so publishing Downloading(40) twice
        // notifies observers once.
        state.value = newState
    }
}

class UpdateComponent {
    val updateManager = lazy { UpdateManager() }
}

fun updateComponent(context: Context): UpdateComponent = component(context, UpdateComponent::class.java) { UpdateComponent() }
