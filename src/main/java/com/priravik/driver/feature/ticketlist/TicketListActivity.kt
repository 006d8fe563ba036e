/*
 * Shows the user's tickets in a list and lets them open one or start a new one. Each onResume
 * shows progress and asks the view model to refresh; the view model reports back through
 * TicketListView, calling showTickets or onError. Intent extras can trigger two automatic actions:
 * a create request handled as soon as the intent arrives, and a ticket id that is opened once the
 * list has loaded. Each extra is removed once handled, so later refreshes or intents don't repeat
 * the action.
 */
package com.priravik.driver.feature.ticketlist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.priravik.R
import com.priravik.driver.app.ViewHelper
import com.priravik.driver.common.ui.DividerItemDecoration
import com.priravik.driver.domain.model.Ticket
import com.priravik.driver.feature.ticketmessagelist.TicketMessageListActivity
import com.priravik.driver.ui.activities.BaseActivity
import com.priravik.driver.util.ActivityLauncher
import com.priravik.driver.util.dpToPx
import com.priravik.driver.util.gone
import com.priravik.driver.util.visible
import com.priravik.driver.widget.adapter.ItemAdapter
import com.priravik.driver.widget.item.TicketItemView
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import ru.priravik.tools.UiThread

class TicketListActivity : BaseActivity(), TicketListView {

    /**
     * Resolved lazily through Koin on first use, with this activity passed as its parameter.
     */
    private val viewModel: TicketListViewModel by inject { parametersOf(this) }


    private val adapter = ItemAdapter<Ticket, TicketItemView>()

    override val rootLayout: CoordinatorLayout
        get() = findViewById(R.id.root)


    /**
     * Expects the view's tag to hold a Ticket, as openTicketFromIntent arranges, and opens that
     * ticket's messages by its id.
     */
    private fun clickOnTicket(view: View) {
        view.tag.let { it as Ticket }.let {
            TicketMessageListActivity.start(this, it.id)
        }
    }

    /**
     * An empty list shows the info label instead of the list. The add button stays hidden from
     * onCreate until the first result arrives here.
     */
    override fun showTickets(tickets: MutableList<Ticket>) {
        showProgress(false)
        if (tickets.isEmpty()) {
            findViewById<TextView>(R.id.emptyListInfo).visible()
            findViewById<RecyclerView>(R.id.ticketsList).gone()
        } else {
            findViewById<TextView>(R.id.emptyListInfo).gone()
            // The adapter receives a copy, so later changes to the caller's list don't reach it.
            adapter.setItems(tickets.toMutableList())
            findViewById<RecyclerView>(R.id.ticketsList).visible()
        }
        findViewById<FloatingActionButton>(R.id.addNewTicket).visible()

        // Runs on every result, but acts only while a ticket id extra is still pending.
        openTicketFromIntent(tickets)
    }

    /**
     * Only the value "1" counts as a create request. With a type id it opens the message screen
     * for a new ticket of that type; without one it shows the navigator.
     */
    private fun handleCreateTicketIntent() {
        val intent = intent
        when (intent?.getStringExtra(EXTRA_CREATE_TICKET)) {
            "1" -> {
                // Removed first, so the same intent read again doesn't start a second creation.
                this.intent.removeExtra(EXTRA_CREATE_TICKET)
                val typeId = this.intent.getStringExtra(EXTRA_TICKET_TYPE_ID)

                if (typeId != null) {
                    this.intent.removeExtra(EXTRA_TICKET_TYPE_ID)
                    TicketMessageListActivity.start(this, null, typeId, true)
                } else {
                    UiThread.post(Runnable {
                        TicketListNavigator.show(supportFragmentManager)
                    })
                }
            }
            else -> {
            }
        }
    }

    private fun openTicketFromIntent(tickets: List<Ticket>) {
        val intent = intent
        // A missing or blank id stops here and leaves the intent untouched.
        val ticketId = intent?.getStringExtra(TICKET_ID)?.takeIf { it.isNotBlank() } ?: return
        intent.removeExtra(TICKET_ID)
        // The extra is already removed, so an id not in the loaded list is dropped rather than
        // retried on the next refresh.
        val ticket = tickets.firstOrNull { it.id == ticketId } ?: return

        // Reuses the click handler with a view carrying the ticket as its tag
        View(this).apply {
            tag = ticket
            clickOnTicket(this)
        }
    }

    override fun onError(e: Exception) {
        super.onError(e)
        showProgress(false)
        findViewById<FloatingActionButton>(R.id.addNewTicket).isEnabled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the layout can't be set, the activity closes before any views are looked up.
        if (!trySetContentView(R.layout.activity_tickets_list)) {
            finish()
            return
        }

        ViewHelper.applyTextStyle(true, findViewById<TextView>(R.id.emptyListInfo))
        // Shown until the first load replaces it with the list or confirms it is empty.
        findViewById<TextView>(R.id.emptyListInfo).visible()
        findViewById<RecyclerView>(R.id.ticketsList).run {
            layoutManager = LinearLayoutManager(applicationContext)
            adapter = this@TicketListActivity.adapter.also {
                it.setItemViewFactory(TicketItemView.Companion)
                it.setOnItemClickListener(this@TicketListActivity::clickOnTicket)
            }
            addItemDecoration(
                DividerItemDecoration(
                    this@TicketListActivity,
                    R.drawable.divider_flat,
                    this@TicketListActivity.dpToPx(1)
                )
            )
        }


        findViewById<FloatingActionButton>(R.id.addNewTicket).run {
            gone()
            setOnClickListener {
                TicketListNavigator.show(supportFragmentManager)
            }
        }

        handleCreateTicketIntent()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Stored so handleCreateTicketIntent and openTicketFromIntent read the new extras rather
        // than the old ones.
        setIntent(intent)

        handleCreateTicketIntent()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        toolbarHelper?.setTitle(R.string.feedback)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so returning from a ticket's messages refreshes the list.
        showProgress(true)

        viewModel.refresh()
    }

    companion object {

        /**
         * Intent extra keys, read and then removed by the handlers above.
         */
        private const val EXTRA_CREATE_TICKET = "createticket"
        private const val EXTRA_TICKET_TYPE_ID = "typeid"
        private const val TICKET_ID = "id"

        fun start(context: Context) {
            ActivityLauncher.start(context, TicketListActivity::class.java)
        }
    }
}
