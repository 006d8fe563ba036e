/*
 * Hold the views of the order notification layouts as typed fields, each found by id once, when
 * the binding is built over an inflated root. DirectionDialogBinding differs in inflating its own
 * layout.
 */
package com.priravik.shared.feature.order_notifications.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import advertising.AdvertisingBinding
import com.priravik.driver.R

/** The order notification screens' layout (fragment_order_notifications), as the directions screens read it. */
class FragmentOrderNotificationsBinding(val root: View) {
    /**
     * Building a binding throws if its root lacks any of these ids, because findViewById's null
     * cannot go into a non-null field.
     */
    val rvDirections: RecyclerView = root.findViewById(R.id.rvOrderNotifications)
    /**
     * recyclerView and rvDirections are one view under two names, as are tvSubtitle and
     * tvDescription, so a change through either name reaches the same widget.
     */
    val recyclerView: RecyclerView = rvDirections
    val tvDescription: TextView = root.findViewById(R.id.tvOrderNotificationsDescription)
    val tvSubtitle: TextView = tvDescription
    val btnAddDirection: MaterialButton = root.findViewById(R.id.btnAddDirection)

    companion object {
        fun bind(view: View) = FragmentOrderNotificationsBinding(view)
    }
}

/** A row (item_notification), as the directions screens read it. */
class DirectionItemBinding(val root: View) {
    /**
     * These are the same ids that ItemOrderNotificationBinding reads, so either binding works on
     * any row layout that has them.
     */
    val tvTitle: TextView = root.findViewById(R.id.tvNotificationTitle)
    val tvSubtitle: TextView = root.findViewById(R.id.tvNotificationSubtitle)
    val swValue: SwitchCompat = root.findViewById(R.id.swNotificationValue)
    val ivChevron: ImageView = root.findViewById(R.id.ivNotificationChevron)
    val ivRemove: ImageView = root.findViewById(R.id.ivNotificationRemove)

    companion object {
        fun bind(view: View) = DirectionItemBinding(view)
    }
}

class DirectionDialogBinding(val root: View) {
    val btnConfirm: MaterialButton = root.findViewById(R.id.btnConfirmDirection)

    companion object {
        // The layout is inflated with no parent and is not attached, so the caller must put the
        // root on screen. Root-level layout_ attributes are not applied.
        fun inflate(inflater: LayoutInflater) = DirectionDialogBinding(inflater.inflate(R.layout.direction_dialog, null, false))
    }
}

/** A row (item_order_notification), as the remove screen reads it. */
class ItemOrderNotificationBinding(val root: View) {
    val titleView: TextView = root.findViewById(R.id.tvNotificationTitle)
    val detailView: TextView = root.findViewById(R.id.tvNotificationSubtitle)
    val swValue: SwitchCompat = root.findViewById(R.id.swNotificationValue)
    val ivChevron: ImageView = root.findViewById(R.id.ivNotificationChevron)
    val ivRemove: ImageView = root.findViewById(R.id.ivNotificationRemove)

    companion object {
        fun bind(view: View) = ItemOrderNotificationBinding(view)
    }
}

/** fragment_intercity_directions_onboarding: the promotion's views. */
class FragmentIntercityDirectionsOnboardingBinding(val root: View) {
    /**
     * The promotion's views are read through AdvertisingBinding over this same root.
     */
    val advertising: AdvertisingBinding = AdvertisingBinding(root)

    companion object {
        fun bind(view: View) = FragmentIntercityDirectionsOnboardingBinding(view)
    }
}
