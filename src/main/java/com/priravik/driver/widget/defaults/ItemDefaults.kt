package com.priravik.driver.widget.defaults

import com.priravik.driver.R

/** How a choice row looks by default: the mark of a chosen item. */
object ItemDefaults {
    val checkedIcon = R.drawable.ic_check
}
