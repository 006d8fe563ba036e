/*
 * Hand-made view bindings for the commission list screen and its recommendation rows. Each binding
 * looks up every view once by id when bind is called, and the private constructor leaves bind as
 * the only way to make one. A missing id makes bind fail at once with a null error, and a view of
 * another type fails the cast there, not later at first use.
 */
package commission.databinding

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.quararo.commission.info.CommissionView
import commission.R

/** The views of the commission list (layout fragment_commission_list). */
class FragmentCommissionListBinding private constructor(val root: View) {
    val pbEmptyProgress: View = root.findViewById(R.id.pbEmptyProgress)
    val content: ViewGroup = root.findViewById(R.id.content)
    val cvWarning: View = root.findViewById(R.id.cvWarning)
    val tvWarning: TextView = root.findViewById(R.id.tvWarning)
    val cvCommissionsBlock: View = root.findViewById(R.id.cvCommissionsBlock)
    /**
     * CommissionView is a custom view class, so the layout must declare this id with that class.
     */
    val firstCommission: CommissionView = root.findViewById(R.id.firstCommission)
    val commissionsContainer: ViewGroup = root.findViewById(R.id.commissionsContainer)
    val bExpand: MaterialButton = root.findViewById(R.id.bExpand)
    val cvAutoTariffBlock: View = root.findViewById(R.id.cvAutoTariffBlock)
    val clAuto: View = root.findViewById(R.id.clAuto)
    val tvAutoName: TextView = root.findViewById(R.id.tvAutoName)
    val tvAutoTitle: TextView = root.findViewById(R.id.tvAutoTitle)
    val ivChangeAuto: View = root.findViewById(R.id.ivChangeAuto)
    val clTariff: View = root.findViewById(R.id.clTariff)
    val tvTariff: TextView = root.findViewById(R.id.tvTariff)
    val ivChangeTariff: View = root.findViewById(R.id.ivChangeTariff)
    val bCalculate: View = root.findViewById(R.id.bCalculate)
    val tvCalculatorInfo: View = root.findViewById(R.id.tvCalculatorInfo)
    val tvRecommendationsHeader: View = root.findViewById(R.id.tvRecommendationsHeader)
    val cvRecommendations: View = root.findViewById(R.id.cvRecommendations)
    val rvRecommendations: RecyclerView = root.findViewById(R.id.rvRecommendations)

    companion object {
        // Takes a root that is already inflated; it does not inflate anything.
        fun bind(view: View) = FragmentCommissionListBinding(view)
    }
}

/**
 * Views of one recommendation row, its icon and its title, looked up the same way.
 */
class ItemCommissionRecommendationBinding private constructor(val root: View) {
    val ivIcon: ImageView = root.findViewById(R.id.ivIcon)
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)

    companion object {
        fun bind(view: View) = ItemCommissionRecommendationBinding(view)
    }
}
