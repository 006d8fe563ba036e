package com.priravik.driver.widget.defaults

import android.view.View
import android.widget.ImageView
import com.priravik.driver.R
import com.priravik.driver.widget.adapter.RowDefaults

/** How a choice row looks by default: the mark of a chosen item. */
object ItemDefaults : RowDefaults {
    val checkedIcon = R.drawable.ic_check

    override fun apply(view: View, item: Any?) {
        view.findViewById<ImageView>(R.id.ivItemChecked)?.setImageResource(checkedIcon)
    }
}
