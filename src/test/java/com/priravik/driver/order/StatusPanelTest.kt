/*
 * Tests AssignOrderPanelState, the status panel for an offered order, together with the order step
 * commands, against the stub server and objects from the Koin context. panel() builds a state for
 * an order id with feedCalcTime 7 and a StatusPanelFlag for hold mode. It also subscribes empty
 * observers to the countdown and the timer phase so that LiveData derived from other sources stays
 * active while the tests read .value. The assignment timer and AppStatusHolder are process-wide,
 * so each test sets what it needs and reset() puts them back afterwards.
 */
package com.priravik.driver.order

import android.os.Looper
import androidx.lifecycle.Observer
import java.time.Duration
import appstate.AppStatusHolder
import com.priravik.driver.feature.commandinvoker.OrderActionsInvoker
import com.priravik.driver.feature.commandinvoker.command.order.actions.InPlaceCommand
import com.priravik.driver.feature.order.actions.OrderAction
import com.priravik.driver.feature.order.statuspanel.state.AssignOrderPanelState
import com.priravik.driver.feature.order.statuspanel.state.CountdownState
import com.priravik.driver.ui.activities.MainActivity
import com.priravik.driver.ui.controls.start.ArrivalTimeCommand
import com.priravik.remote.dto.update_ex.OrderInfoDto
import flags.StatusPanelFlag
import kotlinx.coroutines.MainScope
import network.networkComponent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import router.MainScreenRouter
import sound.SoundType
import sound.SoundsController
import timer.Timer
import usecase.GetArrivalTime
import usecase.ObserveTimer

/** An offered order in the status panel: countdown, arrival time, accept by tap or hold; then the order's steps. */
@RunWith(RobolectricTestRunner::class)
class StatusPanelTest : OrderTestBase() {
    /**
     * A getter, so every access reads the global Koin context afresh.
     */
    private val koin get() = GlobalContext.get()

    @After
    fun reset() {
        Timer.set(Timer.Kind.OrderAssignment, Timer.State.Stopped)
        AppStatusHolder.status = null
    }

    /**
     * hold switches on hold-to-accept, and editable decides whether the arrival time can be
     * changed; the sounds controller is passed as a lambda and fetched from Koin only when called.
     */
    private fun panel(orderId: Long, hold: Boolean = false, editable: Boolean = true) = AssignOrderPanelState(
        MainScope(), OrderInfoDto(orderId = orderId, feedCalcTime = 7, feedTimeEditable = editable), StatusPanelFlag(hold, 200),
        { koin.get<SoundsController>() }, koin.get<OrderActionsInvoker>(), MainScreenRouter(app), GetArrivalTime(30, 10), ObserveTimer(),
    ).also { state ->
        state.countdownState().observeForever(Observer {})
        state.timerPhase().observeForever(Observer {})
    }

    /**
     * One Accept action, used for both presses and clicks.
     */
    private val accept = OrderAction(OrderAction.Type.Accept)

    /**
     * The shadow hands out each started intent once, so every call checks only the next activity
     * started from the application.
     */
    private fun openedMain() = shadowOf(app).nextStartedActivity?.component?.className == MainActivity::class.java.name

    @Test
    fun acceptsByTapWithThePickedArrivalTime() {
        // A running assignment timer whose last argument is 60 000 gives a countdown of
        // Visible(60_000), as the next assertion checks.
        Timer.set(Timer.Kind.OrderAssignment, Timer.State.Running(0, 0, 60_000))
        val state = panel(101)
        assertEquals(CountdownState.Visible(60_000), state.countdownState().value)
        // With feedCalcTime 7 and GetArrivalTime(30, 10), the picker starts at 10.
        assertEquals(10, state.feedTimeState().value!!.selected)
        // The picked 15 minutes must reach the toast after acceptance; meanwhile the button shows
        // Accepting.
        state.onFeedTimeChanged(15)
        state.onActionClick(accept)
        assertEquals(OrderAction.Type.Accepting, state.actionButtonState().value!!.action!!.type)
        waitFor { openedMain() }
        assertEquals("The order is yours: be at the client in 15 min", ShadowToast.getTextOfLatestToast())
        // The played sounds are checked in order: accepted first, then assigned.
        assertEquals(listOf(SoundType.OrderAccepted, SoundType.OrderAssigned), koin.get<SoundsController>().played)
    }

    @Test
    fun acceptsByHoldThenStartsAtTheClient() {
        // A FREE status is set for this test only; reset() clears it.
        AppStatusHolder.status = AppStatusHolder.Status("FREE")
        Timer.set(Timer.Kind.OrderAssignment, Timer.State.Running(0, 0, 60_000))
        val state = panel(105, hold = true)
        state.onFeedTimeChanged(0)
        // In hold mode, a press followed at once by a click does not accept: after 300 ms of
        // main-looper time the button still offers Accept.
        state.onActionPressed(accept)
        state.onActionClick(accept)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(OrderAction.Type.Accept, state.actionButtonState().value!!.action!!.type)
        // A second press, held while the looper runs through 300 ms, accepts, and the in-place
        // step then follows, as the toast shows.
        state.onActionPressed(accept)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        waitFor { ShadowToast.getTextOfLatestToast() == "The client is told that you are there" }
        assertTrue(openedMain())
    }

    @Test
    fun aTakenOrderLeavesAcceptToRetry() {
        Timer.set(Timer.Kind.OrderAssignment, Timer.State.Running(0, 0, 60_000))
        // Order 103, with an arrival time that cannot be edited. After the click the button comes
        // back enabled with Accept, a request_server_fault toast is shown and MainActivity is not
        // started.
        val state = panel(103, editable = false)
        state.onActionClick(accept)
        waitFor { state.actionButtonState().value!!.isEnabled }
        assertEquals(OrderAction.Type.Accept, state.actionButtonState().value!!.action!!.type)
        assertEquals(app.getString(com.priravik.driver.R.string.request_server_fault), ShadowToast.getTextOfLatestToast())
        assertFalse(openedMain())
    }

    @Test
    fun stepsOfTheOrderAndTheExpiredArrivalTime() {
        val invoker = koin.get<OrderActionsInvoker>()
        // Enqueues one InPlaceCommand and waits for its toast; resetting the toasts first keeps
        // the wait from matching the previous step's text.
        fun step(state: InPlaceCommand.State, ignore: Boolean) {
            ShadowToast.reset()
            invoker.enqueue(InPlaceCommand("104", state, ignore, koin.get(), koin.get(), koin.get()))
            waitFor { ShadowToast.getTextOfLatestToast() != null }
        }
        step(InPlaceCommand.State.IN_START_POINT, false)
        assertEquals("The client is told that you are there", ShadowToast.getTextOfLatestToast())
        // The same destination step fails without the ignore flag and goes through with it.
        step(InPlaceCommand.State.IN_DESTINATION, false)
        assertEquals(app.getString(com.priravik.driver.R.string.request_server_fault), ShadowToast.getTextOfLatestToast())
        step(InPlaceCommand.State.IN_DESTINATION, true)
        assertEquals("The order is at: in-destination", ShadowToast.getTextOfLatestToast())

        var late: String? = null
        // ArrivalTimeCommand reports the late notice through onSuccess, and the test polls the
        // captured message.
        invoker.enqueue(ArrivalTimeCommand.ArrivalTimeBuilder().orderId(104).onSuccess { late = it.message }
            .client(networkComponent(app).apiClient).build())
        waitFor { late != null }
        assertEquals("The client is told that you are late", late)
        // Neither the steps nor the late notice set an AppStatusHolder status.
        assertNull(AppStatusHolder.status)
    }
}
