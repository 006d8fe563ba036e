/*
 * Binds the commission info screen, its header and its detail rows to their child views. Each
 * class looks up every child by id once, when bind builds it from the given root, so callers reuse
 * the fields without searching again.
 */
package databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import commission.R

/** The views of the commission info screen (layout fragment_commission_info). */
class FragmentCommissionInfoBinding private constructor(val root: View) {
    /**
     * Searches only under the share block's root, so an id that is also used elsewhere on the
     * screen resolves to the view inside the block.
     */
    class ShareBlock(val root: View) {
        val shareButton: Button = root.findViewById(R.id.shareButton)
    }

    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    val shareBlock = ShareBlock(root.findViewById(R.id.shareBlock))

    companion object {
        fun bind(view: View) = FragmentCommissionInfoBinding(view)
    }
}

class ViewCommissionInfoHeaderBinding private constructor(val root: View) {
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    val tvSummary: TextView = root.findViewById(R.id.tvSummary)

    companion object {
        fun bind(view: View) = ViewCommissionInfoHeaderBinding(view)
    }
}

class ItemCommissionDetailBinding private constructor(val root: View) {
    val titleView: TextView = root.findViewById(R.id.titleView)
    val tvDescription: TextView = root.findViewById(R.id.tvDescription)
    val linkView: TextView = root.findViewById(R.id.linkView)
    val groupDetails: View = root.findViewById(R.id.groupDetails)

    companion object {
        fun bind(view: View) = ItemCommissionDetailBinding(view)
    }
}
