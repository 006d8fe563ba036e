/*
 * Shows the message thread of one support ticket and lets the user send a new message, optionally
 * with an attached order. The injected presenter receives this activity as its view. Updates start
 * in onStart and stop in onStop, and the presenter reports back through showTicket,
 * showAttachedOrder, onTicketCreated and onError. Each report re-runs updateTicketState, which
 * picks the locked, closed or open panel. The pendingScroll flag ties a send tap to the next
 * message list, keeping input disabled until that list arrives or an error clears it. The ticket
 * id, type and attach flags come from the launch extras or from saved state.
 */
package com.priravik.driver.feature.ticketmessagelist

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.textview.MaterialTextView
import com.priravik.R
import com.priravik.driver.app.PermissionPrefs
import com.priravik.driver.app.ViewHelper
import com.priravik.driver.core.contract.Refreshable
import com.priravik.driver.core.ui.BlinkAnimation
import com.priravik.driver.core.ui.MessageHelper
import com.priravik.driver.domain.model.AttachedOrder
import com.priravik.driver.domain.model.StatusResponse
import com.priravik.driver.domain.model.Ticket
import com.priravik.driver.domain.model.TicketMessage
import com.priravik.driver.feature.orders.history.OrdersHistoryActivity
import com.priravik.driver.ui.activities.BaseActivity
import com.priravik.driver.util.ActivityLauncher
import com.priravik.driver.util.ViewEffects
import com.priravik.driver.util.dpToPx
import com.priravik.driver.util.hide
import com.priravik.driver.util.isHidden
import com.priravik.driver.util.resolveColor
import com.priravik.driver.util.show
import com.priravik.driver.util.tintedDrawable
import com.priravik.driver.widget.adapter.ItemAdapter
import com.priravik.driver.widget.item.MessageItem
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltipUtils
import java.util.concurrent.TimeUnit
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import ru.priravik.tools.UiThread
import ru.priravik.tools.ViewAnimations

class TicketMessageListActivity : BaseActivity(), TicketMessageListView, Refreshable {

    /**
     * Koin resolves the presenter on first access and passes this activity as its parameter, so
     * the presenter talks to this screen through TicketMessageListView.
     */
    private val presenter: TicketMessageListPresenter by inject { parametersOf(this) }

    /**
     * Holds only id and type after restoreTicket; showTicket later replaces it with the
     * presenter's full ticket.
     */
    private var ticket: Ticket? = null
    /**
     * True from a send tap until the next non-empty message list or an error; while true the open
     * state keeps input disabled, and showMessages forces a scroll.
     */
    private var pendingScroll = false
    /**
     * Sent with the next message; null means no order is attached.
     */
    private var attachedOrderId: Long? = null
    /**
     * Whether the attach-order tooltip should still appear; it is saved across recreation and
     * cleared once the tooltip is dismissed.
     */
    private var showAttachOrderHint = false
    private var attachOrderTooltip: SimpleTooltip? = null
    /**
     * Forces the very first message list to scroll to position 0 whatever the scroll state.
     */
    private var firstLoad = true
    /**
     * Comes from the launch extra and turns false after the ticket is created, hiding the attach
     * button from then on.
     */
    private var canAttachOrder = true

    /**
     * With reverseLayout, position 0 is drawn at the bottom, so scrolling to 0 brings the bottom
     * of the thread into view.
     */
    private val layoutManager by lazy {
        LinearLayoutManager(applicationContext).apply {
            reverseLayout = true
            stackFromEnd = false
        }
    }

    private val messagesAdapter = ItemAdapter<TicketMessage, MessageItem>()

    /**
     * Each getter calls findViewById on every access; nothing is cached.
     */
    private val ivMessagesIndicator: ImageView get() = findViewById(R.id.ivMessagesIndicator)
    private val tvTitleTicketInfo: TextView get() = findViewById(R.id.tvTitleTicketInfo)
    private val tvSubtitleTicketInfo: TextView get() = findViewById(R.id.tvSubtitleTicketInfo)
    private val lTicketInfo: View get() = findViewById(R.id.lTicketInfo)
    private val lSendMessage: View get() = findViewById(R.id.lSendMessage)
    private val etMessage: EditText get() = findViewById(R.id.etMessage)
    private val ivAttachOrder: ImageView get() = findViewById(R.id.ivAttachOrder)
    private val ibSendMessage: ImageButton get() = findViewById(R.id.ibSendMessage)
    private val ivRemoveAttachedOrder: View get() = findViewById(R.id.ivRemoveAttachedOrder)
    private val rvMessages: RecyclerView get() = findViewById(R.id.rvMessages)
    private val vOrder: AttachedOrderView get() = findViewById(R.id.vOrder)
    private val customToolbar: Toolbar? get() = findViewById(R.id.customToolbar)

    /**
     * Clears the flag first so a later open-state update does not rebuild the tooltip.
     */
    private fun hideAttachOrderTooltip() {
        showAttachOrderHint = false
        attachOrderTooltip?.dismiss()
        attachOrderTooltip = null
    }

    /**
     * Any running animation is stopped first. With animations on the icon blinks; otherwise it is
     * reset and hidden after 2 seconds (2000 ms).
     */
    private fun showMessagesIndicator() {
        ViewAnimations.stop(ivMessagesIndicator)
        ivMessagesIndicator.show()
        if (PermissionPrefs.animationsEnabled) {
            ivMessagesIndicator.startAnimation(BlinkAnimation(ivMessagesIndicator))
        } else {
            ViewAnimations.reset(ivMessagesIndicator)
            UiThread.postDelayed({ ivMessagesIndicator.hide() }, TimeUnit.SECONDS.toMillis(2))
        }
    }

    /**
     * Saved state wins over the intent. On a first launch the hint follows canAttachOrder; after
     * recreation it keeps its saved value, defaulting to false.
     */
    private fun restoreTicket(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            ticket = Ticket(
                id = savedInstanceState.getString(ARG_TICKET_ID),
                typeId = savedInstanceState.getString(ARG_TICKET_TYPE_ID)
            )
            canAttachOrder = savedInstanceState.getBoolean(ARG_CAN_ATTACH_ORDER, true)
            showAttachOrderHint = savedInstanceState.getBoolean(ARG_SHOW_ATTACH_ORDER_HINT, false)
        } else {
            ticket = Ticket(
                id = intent.getStringExtra(ARG_TICKET_ID),
                typeId = intent.getStringExtra(ARG_TICKET_TYPE_ID)
            )
            canAttachOrder = intent.getBooleanExtra(ARG_CAN_ATTACH_ORDER, true)
            showAttachOrderHint = canAttachOrder
        }
    }

    /**
     * The null check stops a second tooltip from being built each time the open state is
     * refreshed; the theme color falls back to 0 if the attribute is missing.
     */
    private fun showAttachOrderTooltip() {
        if (showAttachOrderHint && attachOrderTooltip == null) {
            val tooltipColor = resolveColor(R.attr.attachOrderTooltipColor, 0)
            val background = tintedDrawable(R.drawable.bg_tooltip_ticket, tooltipColor)
            val contentView = MaterialTextView(this).apply {
                SimpleTooltipUtils.setTextAppearance(this, R.style.simpletooltip_default)
                setBackground(background)
                setTextColor(Color.WHITE)
            }

            attachOrderTooltip = SimpleTooltip.Builder(this)
                .also { it.animated(false) }
                .contentView(contentView)
                .anchorView(ivAttachOrder)
                .text(R.string.ticket_attach_order_hint)
                .gravity(Gravity.TOP)
                .arrowColor(tooltipColor)
                .arrowHeight(dpToPx(10))
                .arrowWidth(dpToPx(20))
                .padding(dpToPx(16))
                .onDismissListener {
                    // Resetting both fields here means a tooltip dismissed by the user is not
                    // shown again, even after rotation, since the saved flag is now false.
                    showAttachOrderHint = false
                    attachOrderTooltip = null
                }
                .build()

            // Showing is delayed 500 ms after the anchor is visible; the safe call skips showing
            // if the tooltip was cleared in the meantime.
            ivAttachOrder.postDelayed({
                attachOrderTooltip?.show()
            }, 500)
        }
    }

    /**
     * The closed panel shows only a title; the input row is hidden so no message can be sent.
     */
    private fun showClosedTicketState(clearMessageInput: Boolean) {
        tvTitleTicketInfo.text = getString(R.string.title_ticket_closed)
        tvTitleTicketInfo.show()
        tvSubtitleTicketInfo.hide()
        lTicketInfo.show()

        if (clearMessageInput) {
            etMessage.setText("")
        }
        lSendMessage.hide()
    }

    /**
     * The locked panel shows a title and a subtitle and also hides the input row.
     */
    private fun showLockedTicketState(clearMessageInput: Boolean) {
        tvTitleTicketInfo.text = getString(R.string.title_ticket_locked)
        tvSubtitleTicketInfo.text = getString(R.string.subtitle_ticket_locked)
        tvTitleTicketInfo.show()
        tvSubtitleTicketInfo.show()
        lTicketInfo.show()

        if (clearMessageInput) {
            etMessage.setText("")
        }
        lSendMessage.hide()
    }

    private fun showOpenTicketState(clearMessageInput: Boolean) {
        lTicketInfo.hide()
        lSendMessage.show()

        // The attach button needs both the activity flag and the ticket's own flag; if either is
        // false, any pending tooltip is dismissed too.
        if (canAttachOrder && ticket?.canAttachOrder == true) {
            ivAttachOrder.show()
            showAttachOrderTooltip()
        } else {
            ivAttachOrder.hide()
            hideAttachOrderTooltip()
        }

        if (clearMessageInput) {
            etMessage.setText("")
        }

        // Keeps input disabled while a sent message is still waiting for the refreshed list.
        if (pendingScroll) {
            disableInput()
        } else {
            enableInput()
        }
    }

    /**
     * Locked is checked before closed, so a ticket that is both shows the locked panel; a null
     * ticket falls through to the open state.
     */
    private fun updateTicketState(clearMessageInput: Boolean) {
        if (ticket?.isLocked == true) {
            showLockedTicketState(clearMessageInput)
        } else if (ticket?.isClosed == true) {
            showClosedTicketState(clearMessageInput)
        } else {
            showOpenTicketState(clearMessageInput)
        }
    }

    // Scrolls to the newest message unless the user has scrolled away; then only the indicator is shown.
    private fun showMessages(messages: List<TicketMessage>) {
        // For example, if the user has scrolled so the first visible position is 5 and the list
        // grows from 10 to 12 items, no scroll happens and only the indicator appears. The scroll
        // is requested before setItems runs.
        if (firstLoad || pendingScroll || layoutManager.findFirstVisibleItemPosition() == 0) {
            rvMessages.scrollToPosition(0)
            firstLoad = false
            pendingScroll = false
        } else if (messagesAdapter.itemCount < messages.size) {
            if (ivMessagesIndicator.isHidden()) {
                showMessagesIndicator()
            }
        }
        // Passes a fresh ArrayList copy, so the adapter does not hold the presenter's list object.
        messagesAdapter.setItems(ArrayList(messages))
    }

    private fun updateTicketHeader() {
        customToolbar?.setTitle(ticket?.typeText)
        // The subtitle is set only when the ticket has an id.
        ticket?.id?.let { customToolbar?.setSubtitle("№ $it") }
    }

    private fun disableInput() {
        etMessage.run {
            isEnabled = false
        }
        ibSendMessage.run {
            isEnabled = false
            // mutate keeps the half alpha (0x7F of 0xFF) from spreading to other views sharing the
            // same drawable state.
            drawable?.mutate()?.alpha = 0x7F
        }
    }

    private fun enableInput() {
        etMessage.run {
            isEnabled = true
        }
        ibSendMessage.run {
            isEnabled = true
            drawable?.mutate()?.alpha = 0xFF
        }
    }

    override fun showAttachedOrder(order: AttachedOrder) {
        vOrder.run {
            // Remembers the id so the next sendMessage call carries it.
            attachedOrderId = order.id
            setOrder(order)
            show()
        }
    }

    override fun clearAttachedOrder() {
        attachedOrderId = null
        vOrder.hide()
    }

    override fun showProgress() {
        setProgressVisible(true)
    }

    override fun hideProgress() {
        setProgressVisible(false)
    }

    override fun close() {
        finish()
    }

    override fun getTicketId(): String? {
        return ticket?.id
    }

    override fun getTicketTypeId(): String? {
        return ticket?.typeId
    }

    /**
     * Stopping before starting keeps a second update cycle from running alongside the current one.
     */
    override fun refreshMessages() {
        presenter.stopUpdates()
        presenter.startUpdates()
    }

    /**
     * A ticket without an id takes the id from the response and is marked locked, so
     * updateTicketState shows the locked panel. Attaching is turned off, and the typed text is
     * cleared.
     */
    override fun onTicketCreated(status: StatusResponse) {
        if (ticket?.id == null) {
            ticket?.id = status.id.toString()
            ticket?.isLocked = true
        }

        attachedOrderId = null
        canAttachOrder = false
        updateTicketState(true)
    }

    /**
     * With an empty message list, showMessages is skipped, so pendingScroll stays as it was and an
     * open ticket keeps input disabled.
     */
    override fun showTicket(ticket: Ticket) {
        this.ticket = ticket
        updateTicketHeader()

        if (ticket.messages.isNotEmpty()) {
            showMessages(ticket.messages)
        }

        updateTicketState(clearMessageInput = false)
    }

    /**
     * Clearing pendingScroll lets the open state re-enable input; the typed text is kept so it can
     * be resent.
     */
    override fun onError(error: Exception) {
        super.onError(error)
        hideProgress()
        pendingScroll = false
        updateTicketState(false)
    }

    /**
     * The presenter decides what back does; it may call close.
     */
    override fun onBackPressed() {
        presenter.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_ticket_message_list)

        restoreTicket(savedInstanceState)

        // A hardware layer lets the blink animation redraw the icon without repainting its parent.
        ivMessagesIndicator.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        rvMessages.run {
            layoutManager = this@TicketMessageListActivity.layoutManager
            messagesAdapter.setItemFactory(MessageItem.FACTORY)
            adapter = messagesAdapter
        }
        ViewHelper.applyTitleFont(true, tvTitleTicketInfo)
        ViewHelper.applyTextFont(true, tvSubtitleTicketInfo)

        ivRemoveAttachedOrder.setOnClickListener { presenter.removeAttachedOrder() }
        ivAttachOrder.apply {
            ViewEffects.applyClickEffect(this)
            setOnClickListener { OrdersHistoryActivity.Companion.start(this@TicketMessageListActivity) }
        }

        etMessage.run {
            setText("")
            isEnabled = true
            isFocusable = true
            isFocusableInTouchMode = true
            ViewHelper.applyTextFont(true, this)
        }

        // The text is trimmed, so input made only of spaces counts as empty and shows a hint
        // instead of sending. pendingScroll is set before updateTicketState, so the open branch
        // disables input before the presenter sends.
        ibSendMessage.setOnClickListener {
            val message = etMessage.text?.trim()?.toString()
            if (message.isNullOrEmpty()) {
                MessageHelper.showMessage(this, R.string.InputMessageText, false)
            } else {
                pendingScroll = true
                updateTicketState(false)
                presenter.sendMessage(message, attachedOrderId)
            }
        }
    }

    /**
     * Only ids and flags are saved; messages are reloaded by the presenter once updates start
     * again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(ARG_TICKET_ID, ticket?.id)
        outState.putString(ARG_TICKET_TYPE_ID, ticket?.typeId)
        outState.putBoolean(ARG_CAN_ATTACH_ORDER, canAttachOrder)
        outState.putBoolean(ARG_SHOW_ATTACH_ORDER_HINT, showAttachOrderHint)
    }

    /**
     * Updates run only while the activity is started; onStop stops them.
     */
    override fun onStart() {
        super.onStart()
        presenter.startUpdates()
    }

    override fun onStop() {
        super.onStop()
        presenter.stopUpdates()
    }

    /**
     * ARG_SHOW_ATTACH_ORDER_HINT is private because it is only written to saved state, never
     * passed by callers.
     */
    companion object Launcher {
        const val ARG_TICKET_ID = "ticket_id"
        const val ARG_TICKET_TYPE_ID = "ticket_type_id"
        const val ARG_CAN_ATTACH_ORDER = "can_attach_order"
        private const val ARG_SHOW_ATTACH_ORDER_HINT = "show_attach_order_hint"

        fun start(
            context: Context?,
            ticketId: String? = null,
            ticketTypeId: String? = null,
            canAttachOrder: Boolean = true
        ) {
            // A null context makes start do nothing; the three extras are passed even when their
            // values are null.
            context?.let {
                ActivityLauncher.start(
                    context,
                    TicketMessageListActivity::class.java,
                    ARG_TICKET_ID to ticketId,
                    ARG_TICKET_TYPE_ID to ticketTypeId,
                    ARG_CAN_ATTACH_ORDER to canAttachOrder
                )
            }
        }
    }
}
