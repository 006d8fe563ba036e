/*
 * Drives the status panel for an order offered to the driver and exposes timer, countdown,
 * feed-time and button states as LiveData. One assignment-timer flow feeds three mappings, and the
 * timer mapping also enables or disables the accept button held in the base class's
 * actionButtonState. Button input arrives through onActionPressed, onActionClick and
 * onActionReleased. These either accept at once or, when the status-panel flag is enabled, through
 * a hold started in the base class. Accepting plays a sound and enqueues an AcceptOrderCommand
 * with the chosen feed time, then routes onward on success or restores the button on failure.
 */
package com.priravik.driver.feature.order.statuspanel.state

import javax.inject.Provider
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import com.priravik.driver.feature.commandinvoker.OrderActionsInvoker
import com.priravik.driver.feature.commandinvoker.command.common.request.EventArgs
import com.priravik.driver.feature.commandinvoker.command.order.actions.AcceptOrderCommand
import com.priravik.driver.feature.order.actions.OrderAction
import com.priravik.remote.dto.StateFlag
import com.priravik.remote.dto.UpdateExResponse
import flags.StatusPanelFlag
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.map
import model.ActionButtonState
import model.FeedTimeState
import navigation.OrderNavigation
import player.SoundsController
import router.MainScreenRouter
import sounds.Sound
import timer.Timer
import usecase.GetArrivalTime
import usecase.ObserveTimer

class AssignOrderPanelState(
    scope: CoroutineScope,
    private val orderInfo: UpdateExResponse.OrderInfo,
    private val statusPanelFlag: StatusPanelFlag,
    private val soundsControllerProvider: Provider<SoundsController>,
    private val orderActionsInvoker: OrderActionsInvoker,
    private val mainScreenRouter: MainScreenRouter,
    getArrivalTime: GetArrivalTime,
    observeTimer: ObserveTimer
) : OrderPanelState(scope) {

    /**
     * A single timer flow backs timerLiveData, countdownLiveData and timeLiveData; each asLiveData
     * call collects it separately while it is observed.
     */
    private val observedTimer = observeTimer(Timer.Kind.OrderAssignment)

    // The accept button is enabled only while the assignment timer is running
    private val timerLiveData = observedTimer.map { state ->
        if (state is Timer.State.Running) {
            // Copying a null button state leaves it null, so this only toggles isEnabled once init
            // has set the Accept button.
            actionButtonState().value = actionButtonState().value?.copy(isEnabled = true)
            TimerPhase.Running
        } else {
            // Clearing the feed-time state when the timer is not running makes later
            // onFeedTimeChanged calls do nothing.
            feedTimeInput.value = null
            actionButtonState().value = actionButtonState().value?.copy(isEnabled = false)
            TimerPhase.Finished
        }
    }.asLiveData()
    private val countdownLiveData = observedTimer.map<Timer.State, CountdownState?> { state ->
        if (state is Timer.State.Running) CountdownState.Visible(state.remaining) else null
    }.asLiveData()
    private val feedTimeInput = MutableLiveData<FeedTimeState?>()
    private val feedTimeLiveData: LiveData<FeedTimeState?> = feedTimeInput
    private val timeLiveData = observedTimer.map { state ->
        ActionButtonState(OrderAction(OrderAction.Type.OpenOrder), state)
    }.asLiveData()
    private val priceInput = MutableLiveData<ActionButtonState?>()
    private val priceLiveData: LiveData<ActionButtonState?> = priceInput

    init {
        val escapedTime = getArrivalTime()
        // feedCalcTime is in minutes here, as the else branch converts it with TimeUnit.MINUTES.
        val feedCalcTime = orderInfo.feedCalcTime.toInt()

        // When the feed time is editable, a picker is built from the arrival time's maximum and
        // default minutes; otherwise the price button gets a fixed feedCalcTime countdown, e.g. 5
        // minutes gives 300000 ms.
        if (orderInfo.canEditFeedTime()) {
            feedTimeInput.value = FeedTimeState(0, escapedTime.maxMinutes, escapedTime.defaultMinutes)
            priceInput.value = ActionButtonState(null)
        } else {
            val runningTimer = Timer.State.Running(0L, 0L, TimeUnit.MINUTES.toMillis(feedCalcTime.toLong()))
            priceInput.value = ActionButtonState(null, runningTimer)
        }

        // The Accept button starts here, and the timer mapping then sets its isEnabled.
        actionButtonState().value = ActionButtonState(OrderAction(OrderAction.Type.Accept))
    }

    private fun getSoundsController(): SoundsController {
        return soundsControllerProvider.get()
    }

    override fun timerPhase(): LiveData<TimerPhase> = timerLiveData

    override fun feedTimeState(): LiveData<FeedTimeState?> = feedTimeLiveData

    override fun timerButtonState(): LiveData<ActionButtonState> = timeLiveData

    override fun feedTimeButtonState(): LiveData<ActionButtonState?> = priceLiveData

    override fun onFeedTimeChanged(correction: Int) {
        // Has no effect while the feed-time state is null.
        feedTimeInput.value = feedTimeInput.value?.copy(selected = correction)
    }

    override fun onActionPressed(action: OrderAction) {
        if (action.type is OrderAction.Type.Accept && statusPanelFlag.isEnabled()) {
            // With the flag on, accepting needs a hold of the flag's duration, and a release or
            // click of Accept calls cancelHold; with the flag off, a click accepts at once.
            startHold(statusPanelFlag.holdDuration(), ::acceptOrder)
        }
    }

    override fun onActionClick(action: OrderAction) {
        when (action.type) {
            is OrderAction.Type.OpenOrder -> {
                navigationEvents().value = OrderNavigation.OpenOrder(orderInfo.orderId)
            }
            is OrderAction.Type.Accept -> {
                if (statusPanelFlag.isEnabled()) {
                    cancelHold()
                } else {
                    acceptOrder()
                }
            }
            else -> {
                // do nothing
            }
        }
    }

    override fun onActionReleased(action: OrderAction) {
        if (statusPanelFlag.isEnabled() && action.type is OrderAction.Type.Accept) {
            cancelHold()
        }
    }

    override fun countdownState(): LiveData<CountdownState?> = countdownLiveData

    private fun acceptOrder() {
        // The Accepting type matches no branch in the press, click or release handlers, so the
        // button cannot start a second accept while the request is pending.
        actionButtonState().value = ActionButtonState(OrderAction(OrderAction.Type.Accepting), isEnabled = false)
        getSoundsController().play(Sound.OrderAccepted)

        val feedTime = if (orderInfo.canEditFeedTime()) {
            // The picked minutes are used, falling back to feedCalcTime when there is no feed-time
            // state; e.g. a pick of 7 sends 7.
            feedTimeInput.value?.selected?.toLong() ?: orderInfo.feedCalcTime
        } else {
            orderInfo.feedCalcTime
        }

        val orderId = orderInfo.orderId.toString()
        orderActionsInvoker.enqueue(object : AcceptOrderCommand(orderId, feedTime) {
            override fun onRequested(response: String?, args: EventArgs) {
                super.onRequested(response, args)
                if (args.Success) {
                    // On success, this flag decides whether map selection or the main screen opens
                    // next.
                    if (StateFlag.SelectMapAfterOrderAccept.isEnable) {
                        mainScreenRouter.openMapSelection()
                    } else {
                        mainScreenRouter.openMainScreen()
                    }
                } else {
                    // On failure, the Accept button is restored, and stays enabled only while the
                    // assignment timer has not finished.
                    actionButtonState().value = ActionButtonState(
                        OrderAction(OrderAction.Type.Accept),
                        isEnabled = timerLiveData.value != TimerPhase.Finished
                    )
                }
            }
        })
    }
}
