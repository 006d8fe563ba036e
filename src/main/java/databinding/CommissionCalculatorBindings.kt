/*
 * Hand-made view bindings for the commission calculator: its screen, its header and option rows,
 * and two row views built from one layout. The screen and list-row bindings wrap an already
 * inflated view through bind, while the commission rows inflate view_commission_row themselves.
 * Each view is looked up once by id in the constructor, so a missing id or a wrong view type fails
 * there, not at first use.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import commission.R

/** The views of the commission calculator (layout fragment_commission_calculator). */
class FragmentCommissionCalculatorBinding private constructor(val root: View) {
    val rvItems: RecyclerView = root.findViewById(R.id.rvItems)
    val bottomContainer: View = root.findViewById(R.id.bottomContainer)
    val llCommissions: ViewGroup = root.findViewById(R.id.llCommissions)
    val pbCommission: View = root.findViewById(R.id.pbCommission)
    val btnApply: View = root.findViewById(R.id.btnApply)

    companion object {
        // Takes a root that is already inflated; it does not inflate anything.
        fun bind(view: View) = FragmentCommissionCalculatorBinding(view)
    }
}

/**
 * Views of a calculator header row: a title and a description.
 */
class ItemCommissionHeaderBinding private constructor(val root: View) {
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    val tvDescription: TextView = root.findViewById(R.id.tvDescription)

    companion object {
        fun bind(view: View) = ItemCommissionHeaderBinding(view)
    }
}

/**
 * Views of a calculator option row; cbSelected is the row's checkbox.
 */
class ItemCommissionOptionBinding private constructor(val root: View) {
    val llContent: View = root.findViewById(R.id.llContent)
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    val tvDescription: TextView = root.findViewById(R.id.tvDescription)
    val groupDone: View = root.findViewById(R.id.groupDone)
    val groupDetails: View = root.findViewById(R.id.groupDetails)
    val tvDetails: TextView = root.findViewById(R.id.tvDetails)
    val ivDetails: ImageView = root.findViewById(R.id.ivDetails)
    val lBlocked: View = root.findViewById(R.id.lBlocked)
    val cbSelected: CheckBox = root.findViewById(R.id.cbSelected)

    companion object {
        fun bind(view: View) = ItemCommissionOptionBinding(view)
    }
}

/** A commission row of the calculator: its title, the new value and the old one struck through (layout view_commission_row). */
class ViewCommissionAutoBinding private constructor(val root: View) {
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    val tvNewCommission: TextView = root.findViewById(R.id.tvNewCommission)
    val tvOldCommission: TextView = root.findViewById(R.id.tvOldCommission)

    companion object {
        // With no parent, the root's layout_ attributes are not applied; the container that later
        // receives root gives it its layout parameters.
        fun inflate(inflater: LayoutInflater) = ViewCommissionAutoBinding(inflater.inflate(R.layout.view_commission_row, null))
    }
}

/** The total row of the calculator: the same views as [ViewCommissionAutoBinding]. */
class ViewCommissionListBinding private constructor(val root: View) {
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    val tvNewCommission: TextView = root.findViewById(R.id.tvNewCommission)
    val tvOldCommission: TextView = root.findViewById(R.id.tvOldCommission)

    companion object {
        // Each call inflates a fresh row, so every total row gets views of its own.
        fun inflate(inflater: LayoutInflater) = ViewCommissionListBinding(inflater.inflate(R.layout.view_commission_row, null))
    }
}
