/*
 * Hand-written view holders for the active-orders layouts. Each class wraps an inflated or given
 * root and looks its child views up once, by id, when constructed. The private constructors leave
 * the companion's bind or inflate as the only way to build one. Kotlin checks each findViewById
 * result against its non-null property type, so a layout lacking one of these ids throws while
 * binding rather than later.
 */
package com.priravik.shared.feature.active_orders.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.priravik.shared.feature.active_orders.R

/** The views of fragment_assigned_orders. */
class FragmentAssignedOrdersBinding private constructor(val root: View) {
    val btnPassingOrders: MaterialButton = root.findViewById(R.id.btnPassingOrders)
    val rvAssignedOrders: RecyclerView = root.findViewById(R.id.rvAssignedOrders)
    val vFullscreenProgressbar: View = root.findViewById(R.id.vFullscreenProgressbar)

    companion object {
        fun bind(view: View) = FragmentAssignedOrdersBinding(view)
    }
}

/** The views of fragment_passed_orders. */
class FragmentPassedOrdersBinding private constructor(val root: View) {
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    val vFullscreenProgressbar: View = root.findViewById(R.id.vFullscreenProgressbar)

    companion object {
        fun bind(view: View) = FragmentPassedOrdersBinding(view)
    }
}

/** item_assigned_orders_title. */
class ItemAssignedOrdersTitleBinding private constructor(val tvTitle: TextView) {
    companion object {
        /**
         * The item layout's root must itself be the TextView; any other root throws
         * ClassCastException here.
         */
        fun bind(view: View) = ItemAssignedOrdersTitleBinding(view as TextView)
    }
}

/** item_passed_orders_title. */
class ItemPassedOrdersTitleBinding private constructor(val title: TextView) {
    companion object {
        /**
         * Same rule: the root view must be the title TextView.
         */
        fun bind(view: View) = ItemPassedOrdersTitleBinding(view as TextView)
    }
}

/** item_passed_orders_empty. */
class ItemPassedOrdersEmptyBinding private constructor(val root: View) {
    companion object {
        fun bind(view: View) = ItemPassedOrdersEmptyBinding(view)
    }
}

/** item_assigned_order. */
class ItemAssignedOrderBinding private constructor(val root: View) {
    /**
     * Address and price are looked up under the root; the passed-orders row below uses the same
     * ids.
     */
    val tvAddress: TextView = root.findViewById(R.id.tvAddress)
    val tvPrice: TextView = root.findViewById(R.id.tvPrice)

    companion object {
        fun bind(view: View) = ItemAssignedOrderBinding(view)
    }
}

/** item_passed_orders_order. */
class ItemPassedOrdersOrderBinding private constructor(val root: View) {
    val tvAddress: TextView = root.findViewById(R.id.tvAddress)
    val tvPrice: TextView = root.findViewById(R.id.tvPrice)

    companion object {
        fun bind(view: View) = ItemPassedOrdersOrderBinding(view)
    }
}

/** The views of activity_active_orders_flow. */
class ActivityActiveOrdersFlowBinding private constructor(val root: View) {
    companion object {
        /**
         * Inflates with no parent, so the root's layout_* attributes get no parent to build layout
         * params from; the root is returned unattached.
         */
        fun inflate(inflater: LayoutInflater) = ActivityActiveOrdersFlowBinding(inflater.inflate(R.layout.activity_active_orders_flow, null))
    }
}

/** The views of fragment_multi_orders_onboarding. */
class FragmentMultiOrdersOnboardingBinding private constructor(val root: View) {
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    val tvDescription: TextView = root.findViewById(R.id.tvDescription)
    val bNext: MaterialButton = root.findViewById(R.id.bNext)
    val bBack: MaterialButton = root.findViewById(R.id.bBack)
    val bClose: View = root.findViewById(R.id.bClose)
    /**
     * The step indicator's class comes from another package and is named in full.
     */
    val vStepIndicator: com.quararo.permission_wizard.StepIndicatorView = root.findViewById(R.id.vStepIndicator)
    val ivPicture: android.widget.ImageView = root.findViewById(R.id.ivPicture)

    companion object {
        fun bind(view: View) = FragmentMultiOrdersOnboardingBinding(view)
    }
}
