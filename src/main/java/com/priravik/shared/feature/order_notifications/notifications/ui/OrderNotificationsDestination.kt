package com.priravik.shared.feature.order_notifications.notifications.ui

import androidx.navigation.ActionOnlyNavDirections
import com.priravik.driver.R

/** Where a value row of the settings leads: the intercity directions it counts. */
object OrderNotificationsDestination {
    fun create() = ActionOnlyNavDirections(R.id.toIntercityDirections)
}
