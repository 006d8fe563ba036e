/*
 * Holds the number-option sheet's views, found once by id when bind wraps the root. @JvmField
 * makes each view a plain public field, and @JvmStatic makes bind a static method, so Java callers
 * use them without getters or the Companion.
 */
package com.priravik.shared.feature.auto_assign_order.databinding

import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.priravik.driver.widget.edittext.FormatEditText
import com.priravik.shared.feature.auto_assign_order.R

/** The views of fragment_edit_number_option_new. */
class FragmentEditNumberOptionNewBinding private constructor(val root: View) {
    @JvmField val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    @JvmField val tvDescription: TextView = root.findViewById(R.id.tvDescription)
    @JvmField val etOptionValue: FormatEditText = root.findViewById(R.id.etOptionValue)
    @JvmField val tilOptionValue: TextInputLayout = root.findViewById(R.id.tilOptionValue)
    @JvmField val btnCancel: View = root.findViewById(R.id.btnCancel)
    @JvmField val btnApply: View = root.findViewById(R.id.btnApply)

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentEditNumberOptionNewBinding(view)
    }
}
