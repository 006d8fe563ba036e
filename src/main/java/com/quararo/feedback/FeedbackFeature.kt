package com.quararo.feedback

import android.content.Context
import com.priravik.driver.feature.ticketlist.TicketListActivity

/** Lets the driver write to support. */
interface FeedbackFeature {
    fun open(context: Context)
}

/** The [FeedbackFeature] over the driver's tickets ([TicketListActivity]). */
class TicketsFeedbackFeature : FeedbackFeature {
    override fun open(context: Context) = TicketListActivity.start(context)
}
