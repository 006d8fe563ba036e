/*
 * Bindings for the self-employment screens, each looking its views up by id once from a given
 * root. They cover the details screen with its two action rows, the options dialog, which inflates
 * its own layout, and the register screen.
 */
package com.priravik.screen.self_employment.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.priravik.screen.self_employment.R

/** An action row of the details (layout item_self_employment_action): the row and its arrow. */
class ItemSelfEmploymentActionBinding(val root: View) {
    /**
     * The arrow is searched only inside this row's root.
     */
    val vAction: View = root.findViewById(R.id.vAction)
}

class FragmentSelfEmploymentDetailsBinding private constructor(val root: View) {
    /**
     * Each row is found first by its include id, and its vAction is then looked up inside that
     * row. This lets both rows use the same inner id.
     */
    val layoutFirstAction = ItemSelfEmploymentActionBinding(root.findViewById(R.id.layoutFirstAction))
    val layoutSecondAction = ItemSelfEmploymentActionBinding(root.findViewById(R.id.layoutSecondAction))
    val btnFooter: Button = root.findViewById(R.id.btnFooter)

    companion object {
        // bind wraps an already inflated view; the views resolve when the constructor runs.
        fun bind(view: View) = FragmentSelfEmploymentDetailsBinding(view)
    }
}

class DialogSelfEmploymentOptionsBinding private constructor(val root: View) {
    val btnPositive: Button = root.findViewById(R.id.btnPositive)
    val btnNegative: Button = root.findViewById(R.id.btnNegative)

    companion object {
        // This is the only binding in this group that inflates. Passing true for attach adds the
        // root to parent.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            DialogSelfEmploymentOptionsBinding(inflater.inflate(R.layout.dialog_self_employment_options, parent, attach))
    }
}

class FragmentSelfEmploymentRegisterBinding private constructor(val root: View) {
    val ivOffersToConnect: ImageView = root.findViewById(R.id.ivOffersToConnect)
    val btnCopy: Button = root.findViewById(R.id.btnCopy)
    val btnRegister: Button = root.findViewById(R.id.btnRegister)
    val btnConnect: Button = root.findViewById(R.id.btnConnect)

    companion object {
        // The four views are looked up under view as soon as bind runs.
        fun bind(view: View) = FragmentSelfEmploymentRegisterBinding(view)
    }
}
