package com.priravik.driver.feature.order.statuspanel.state

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import model.ActionButtonState
import model.FeedTimeState
import com.priravik.driver.feature.order.actions.OrderAction
import navigation.OrderNavigation

enum class TimerPhase { Running, Finished }

sealed class CountdownState {
    /** The countdown is shown with its remaining milliseconds. */
    data class Visible(val remaining: Long) : CountdownState()
}

/**
 * The status panel's logic for one order state: its main button, timers and feed-time picker,
 * and what the driver's taps on them do. A hold runs its action once it lasts [startHold]'s
 * duration; [cancelHold] stops it before that.
 */
abstract class OrderPanelState(private val scope: CoroutineScope) {
    private val buttonState = MutableLiveData<ActionButtonState?>()
    private val navigation = MutableLiveData<OrderNavigation>()
    private var hold: Job? = null

    fun actionButtonState(): MutableLiveData<ActionButtonState?> = buttonState

    fun navigationEvents(): MutableLiveData<OrderNavigation> = navigation

    protected fun startHold(duration: Long, action: () -> Unit) {
        hold?.cancel()
        hold = scope.launch {
            delay(duration)
            hold = null
            action()
        }
    }

    protected fun cancelHold() {
        hold?.cancel()
        hold = null
    }

    abstract fun timerPhase(): LiveData<TimerPhase>
    abstract fun feedTimeState(): LiveData<FeedTimeState?>
    abstract fun timerButtonState(): LiveData<ActionButtonState>
    abstract fun feedTimeButtonState(): LiveData<ActionButtonState?>
    abstract fun countdownState(): LiveData<CountdownState?>
    abstract fun onFeedTimeChanged(correction: Int)
    abstract fun onActionPressed(action: OrderAction)
    abstract fun onActionClick(action: OrderAction)
    abstract fun onActionReleased(action: OrderAction)
}
