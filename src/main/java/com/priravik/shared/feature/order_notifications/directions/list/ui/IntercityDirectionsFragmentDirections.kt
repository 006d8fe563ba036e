/*
 * Navigation actions out of the directions list. Each one wraps only an action id of the
 * navigation graph and carries no arguments.
 */
package com.priravik.shared.feature.order_notifications.directions.list.ui

import androidx.navigation.ActionOnlyNavDirections
import com.priravik.driver.R

/** The directions list's ways out (order_notifications_graph). */
object IntercityDirectionsFragmentDirections {
    fun toLocation() = ActionOnlyNavDirections(R.id.toLocation)

    fun toNotifications() = ActionOnlyNavDirections(R.id.toNotifications)

    fun toSettings() = ActionOnlyNavDirections(R.id.toSettings)
}
