/*
 * Drives the current order's buttons from the order cached in memory. refreshControls reads that
 * order's state, picks the next step and wires the step, complete and delay buttons. send queues
 * an InPlaceCommand whose reply updates the cached order and the app status, then refreshes again.
 * Nothing is drawn until bind is called, and after unbind every refresh returns at once, including
 * the one that follows a reply.
 */
package com.priravik.driver.feature.main

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.priravik.driver.R
import com.priravik.driver.app.AppState
import com.priravik.driver.cache.memory.MemoryCache
import com.priravik.driver.feature.commandinvoker.OrderActionsInvoker
import com.priravik.driver.feature.commandinvoker.command.common.request.EventArgs
import com.priravik.driver.feature.commandinvoker.command.order.actions.InPlaceCommand
import com.priravik.driver.responses.UpdateExResponse
import com.priravik.driver.ui.activities.EditDelayActivity
import com.priravik.driver.feature.order.complete.CompleteOrderActivity
import dto.CommandResponse
import org.koin.core.context.GlobalContext

/** The screen part that refreshes the current order's controls. */
interface ControlsHost {
    fun refreshControls()
}

/**
 * The current order's controls: the button of its next step ("I'm here", "On my way", "At the
 * destination"), which sends the step (InPlaceCommand), then "Complete" (CompleteOrderActivity), and, before the driver is at the client,
 * "I'm late" (EditDelayActivity). They follow the order cached as "CURRENT_ORDER" while bound.
 */
class ControlGroup(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var bound = false

    fun bind() {
        bound = true
    }

    fun unbind() {
        bound = false
    }

    fun refresh() = refreshControls()

    fun refreshControls() {
        if (!bound) return
        // A missing cache entry, or a value of another type, gives a null order, which hides both
        // the step button and the delay button.
        val order = MemoryCache.getInstance().get("CURRENT_ORDER").getValue() as? UpdateExResponse.OrderInfo
        val next = order?.let { nextStep(it.state) }
        val step = findViewById<Button>(R.id.control_step)
        step.visibility = if (next == null) View.GONE else View.VISIBLE
        if (order != null && next != null) {
            step.text = context.getString(LABELS.getValue(next))
            step.isEnabled = true
            step.setOnClickListener { send(order, next, step) }
        }
        // In-destination has no next step, so the step button was hidden just above. Here it is
        // shown again as Complete, and the order id reaches CompleteOrderActivity through
        // AppState.
        if (order?.state == "in-destination") {
            step.visibility = View.VISIBLE
            step.text = context.getString(R.string.control_complete)
            step.setOnClickListener {
                AppState.currentOrderId = order.id
                CompleteOrderActivity.start(context)
            }
        }
        val delay = findViewById<Button>(R.id.control_delay)
        // Delay is offered only in the accepted state. Its listener is set even while the button
        // is hidden.
        delay.visibility = if (order?.state == "accepted") View.VISIBLE else View.GONE
        delay.setOnClickListener {
            AppState.orderId = order?.id
            context.startActivity(Intent(context, EditDelayActivity::class.java))
        }
    }

    private fun send(order: UpdateExResponse.OrderInfo, next: InPlaceCommand.State, button: View) {
        // Stays disabled until the reply arrives, so a second tap cannot queue the same step
        // again.
        button.isEnabled = false
        val koin = GlobalContext.get()
        koin.get<OrderActionsInvoker>().enqueue(object : InPlaceCommand(order.id, next, false, koin.get(), koin.get(), koin.get()) {
            override fun afterRequest(response: CommandResponse?, args: EventArgs) {
                super.afterRequest(response, args)
                if (args.Success) {
                    // Only on success does the cached order take the step's value, so the
                    // refreshControls below picks the step after it. On failure the button is
                    // still re-enabled and keeps its step.
                    order.state = next.value
                    AppState.orderStatus = STATUSES[next]
                }
                button.isEnabled = true
                refreshControls()
            }
        })
    }

    private companion object {
        val LABELS = mapOf(
            InPlaceCommand.State.IN_START_POINT to R.string.control_in_start_point,
            InPlaceCommand.State.ON_WAY to R.string.control_on_way,
            InPlaceCommand.State.IN_DESTINATION to R.string.control_in_destination,
        )

        /** The app's order statuses of the steps (the mission is active while waiting and on the way). */
        val STATUSES = mapOf(InPlaceCommand.State.IN_START_POINT to "MIS_DO_WAITING", InPlaceCommand.State.ON_WAY to "MISSION_DO", InPlaceCommand.State.IN_DESTINATION to "MIS_DO_DESTINATION")

        /**
         * Accepted leads to IN_START_POINT, in-start-point to ON_WAY, and on-way or pickup-package
         * to IN_DESTINATION. Any other state, null included, gives no step.
         */
        fun nextStep(state: String?): InPlaceCommand.State? = when (state) {
            "accepted" -> InPlaceCommand.State.IN_START_POINT
            "in-start-point" -> InPlaceCommand.State.ON_WAY
            "on-way", "pickup-package" -> InPlaceCommand.State.IN_DESTINATION
            else -> null
        }
    }
}
