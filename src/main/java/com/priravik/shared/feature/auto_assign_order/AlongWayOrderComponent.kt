package com.priravik.shared.feature.auto_assign_order

import android.content.Context
import android.content.Intent

/** What the along-the-way screen takes from the app: the screen that picks a place. */
class AlongWayOrderComponent(private val picker: (Context) -> Intent) {
    fun waypointPickerIntent(context: Context): Intent = picker(context)
}
