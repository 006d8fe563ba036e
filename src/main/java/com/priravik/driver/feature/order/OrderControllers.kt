package com.priravik.driver.feature.order

import android.app.Activity
import android.os.Build
import android.view.WindowManager
import com.priravik.driver.core.analytics.Analytics
import com.priravik.driver.core.analytics.AnalyticsEvent
import com.priravik.driver.responses.OrderDetailsResponse

/** Lets the order card show over the lock screen and wake it, for an order opened from an offer. */
class OverlayController(private val activity: Activity) {
    fun showOverLockScreen() {
        if (Build.VERSION.SDK_INT >= 27) {
            activity.setShowWhenLocked(true)
            activity.setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
    }
}

/** Where the order card's presenter sends the driver: the card itself ([screen]) and the screens it opens. */
class OrderNavigator(val screen: OrderScreen)

/** The card's bookkeeping of openings: a first opening is logged, and one opened from a notification shows over the lock screen. */
class OrderMainPresenter(private val overlay: OverlayController) {
    fun setOrderOpened(firstOpening: Boolean) {
        if (!firstOpening) return
        Analytics.getInstance().logEvent("pOrderOpen")
        overlay.showOverLockScreen()
    }
}

/** The order card's analytics events. */
class OrderAnalytics {
    private val analytics = Analytics.getInstance()
    private var restored = false
    private var orderId: Long = 0
    /** The order the card shows; the map tab's route follows it. */
    var orderInfo: OrderDetailsResponse? = null
        private set
    var routeVersion = 0
        private set

    private fun log(name: String) = analytics.logEvent(name, AnalyticsEvent.of("id", orderId.toString()))

    fun setRestored(restored: Boolean) {
        this.restored = restored
    }

    fun update(orderInfo: OrderDetailsResponse) {
        this.orderInfo = orderInfo
        orderId = orderInfo.info?.id ?: 0
    }

    fun notifyRouteUpdated() {
        routeVersion++
    }

    fun showActions() = log("bOrderActions")

    fun showAdditionalDialog(mapAvailable: Boolean) = analytics.logEvent("sOrderRequest", AnalyticsEvent.of("map", mapAvailable.toString()))

    fun showMainActionConfirm() = log("sAdvanceStart")

    fun finalizeOrderConfirmation() = log("bOptionsConfirm")

    fun showOrderOptions() = log("sOrderOptions")
}
