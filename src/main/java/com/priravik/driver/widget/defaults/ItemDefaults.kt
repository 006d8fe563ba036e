package com.priravik.driver.widget.defaults

import android.view.View
import android.widget.ImageView
import com.priravik.driver.R
import com.priravik.driver.domain.model.FilterOptionItem
import com.priravik.driver.widget.adapter.RowDefaults

/** How a choice row looks by default: a chosen item is marked with a check. */
object ItemDefaults : RowDefaults {
    override fun apply(view: View, item: Any?) {
        val check = view.findViewById<ImageView>(R.id.ivItemChecked) ?: return
        check.setImageResource(R.drawable.ic_check)
        check.visibility = if ((item as? FilterOptionItem)?.selected == true) View.VISIBLE else View.INVISIBLE
    }
}
