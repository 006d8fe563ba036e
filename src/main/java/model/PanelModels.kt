package model

import com.priravik.driver.feature.order.actions.OrderAction
import timer.Timer

/** A status panel button: its action (none hides it), the timer it shows, and whether it takes taps. */
data class ActionButtonState(val action: OrderAction?, val timerState: Timer.State? = null, val isEnabled: Boolean = true)

/** The feed-time picker: its range in minutes and the picked value. */
data class FeedTimeState(val min: Int, val max: Int, val selected: Int)
