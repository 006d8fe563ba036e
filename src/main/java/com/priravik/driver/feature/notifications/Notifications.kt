package com.priravik.driver.feature.notifications

import android.app.Activity
import com.priravik.driver.app.Events
import com.priravik.driver.service.ServiceHelper

/** A screen that shows the order itself: the offer's heads-up notification and its ring stop when it starts. */
class Notifications(private val activity: Activity) {
    fun start() {
        NotificationController(activity).cancelOffer()
        ServiceHelper.from(activity).stopEvent(Events.EVENT_ORDER_OFFERED)
    }
}
