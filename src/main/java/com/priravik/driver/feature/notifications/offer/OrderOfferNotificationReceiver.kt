package com.priravik.driver.feature.notifications.offer

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.priravik.driver.app.Events
import com.priravik.driver.config.AppConfig
import com.priravik.driver.data.offers.OfferStore
import com.priravik.driver.feature.dialog.DialogTracker
import com.priravik.driver.feature.notifications.NotificationController
import com.priravik.driver.remote.api.OfferRepository
import com.priravik.driver.service.ServiceHelper
import com.priravik.driver.util.ActivityLauncher
import com.priravik.driver.util.getExtraInt
import com.priravik.driver.util.launchJob
import com.priravik.driver.util.longId
import kotlinx.coroutines.CoroutineScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named

class OrderOfferNotificationReceiver : BroadcastReceiver(), KoinComponent {
    companion object {
        private const val EXTRA_ACTION = "action"
        private const val EXTRA_ORDER_ID = "order_id_str"

        private const val REQUEST_DECLINE = 0
        private const val REQUEST_ACCEPT = 1
        private const val REQUEST_NOTIFICATION_CLOSE = 2

        private fun buildPendingIntent(context: Context, requestCode: Int, orderId: String?): PendingIntent {
            val intent = ActivityLauncher.createIntent(context,
                OrderOfferNotificationReceiver::class.java,
                EXTRA_ACTION to requestCode,
                EXTRA_ORDER_ID to orderId
            ).apply {
                action = "${context.packageName}.ORDER_OFFER_NOTIFICATION_ACTION"
            }

            return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }

        fun getDeclineIntent(context: Context, orderId: String?) =
            buildPendingIntent(context, REQUEST_DECLINE, orderId)

        fun getAcceptIntent(context: Context, orderId: String?) =
            buildPendingIntent(context, REQUEST_ACCEPT, orderId)

        fun getCloseIntent(context: Context, orderId: String?) =
            buildPendingIntent(context, REQUEST_NOTIFICATION_CLOSE, orderId)
    }

    private val scope: CoroutineScope by inject(named("single"))
    private val dialogs: DialogTracker by lazy { DialogTracker("headsup") }
    private val offerRepository: OfferRepository by inject()

    private fun dismissNotification(context: Context, orderId: String, notifyServer: Boolean) {
        scope.launchJob {
            NotificationController(context).cancelOffer()
            OfferStore.remove(orderId)
            OfferNotificationRegistry.unregister(orderId)
            context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            ServiceHelper.from(context)
                .stopEvent(Events.EVENT_ORDER_OFFERED)

            if (notifyServer) {
                val remoteId = orderId.longId
                offerRepository.updateOfferStatus(remoteId, "Closed")

                dialogs.onClosed()
            }
        }
    }

    private fun handleAction(context: Context,  orderId: String, action: Int) {
        dismissNotification(context, orderId, false)

        val remoteId = orderId.longId
        if (remoteId != null) {
            when (action) {
                REQUEST_ACCEPT -> dialogs.onAccepted()
                REQUEST_DECLINE -> dialogs.onDeclined()
            }

            // Opens the order screen through the app's deep link
            val intent = Intent.parseUri(
                "exampleapp://app?action=openorder&id=$remoteId&source=OFFER&request=$action", 0
            ).apply { `package` = AppConfig.getInstance().getAppId() }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            runCatching { context.startActivity(intent) }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val orderId = intent.getStringExtra(EXTRA_ORDER_ID) ?: return

        when(intent.getExtraInt(EXTRA_ACTION)) {
            REQUEST_ACCEPT -> handleAction(context, orderId, REQUEST_ACCEPT)
            REQUEST_DECLINE -> handleAction(context, orderId, REQUEST_DECLINE)

            REQUEST_NOTIFICATION_CLOSE -> dismissNotification(context, orderId, true)
        }
    }
}
