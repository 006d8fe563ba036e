/*
 * View holders for the along-the-way screen, its place row and the filters flow activity. Each
 * finds its children by id once, through a private constructor reached only from bind or inflate.
 */
package com.priravik.shared.feature.auto_assign_order.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.priravik.shared.feature.auto_assign_order.R

/** The views of fragment_along_way_order. */
class FragmentAlongWayOrderBinding private constructor(val root: View) {
    val bSearch: View = root.findViewById(R.id.bSearch)
    val listWaypoints: RecyclerView = root.findViewById(R.id.listWaypoints)

    companion object {
        fun bind(view: View) = FragmentAlongWayOrderBinding(view)
    }
}

/** The views of item_waypoint. */
class ItemWaypointBinding private constructor(val root: MaterialCardView) {
    val checkboxView: CheckBox = root.findViewById(R.id.checkboxView)
    val textAddress: TextView = root.findViewById(R.id.textAddress)
    val imageEdit: View = root.findViewById(R.id.imageEdit)

    companion object {
        // The place row's root must itself be a MaterialCardView, or the cast throws.
        fun bind(view: View) = ItemWaypointBinding(view as MaterialCardView)
    }
}

/** The views of activity_auto_assign_filters_flow. */
class ActivityAutoAssignFiltersFlowBinding private constructor(val root: View) {
    companion object {
        /**
         * Inflates with no parent, leaving the root unattached for the caller to set as content.
         */
        fun inflate(inflater: LayoutInflater) = ActivityAutoAssignFiltersFlowBinding(inflater.inflate(R.layout.activity_auto_assign_filters_flow, null))
    }
}
