package com.priravik.driver.feature.notifications

import android.app.NotificationManager
import android.content.Context

/** The app's notifications: the order offer's heads-up notification is cancelled here. */
class NotificationController(context: Context) {
    private val manager = context.getSystemService(NotificationManager::class.java)

    fun cancelOffer() = manager.cancel(OFFER_ID)

    companion object {
        const val OFFER_ID = 2
    }
}
