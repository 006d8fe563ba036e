package com.priravik.driver.app

import android.view.View
import android.widget.TextView

/** The order card's text and button styles, through [ViewHelper]. */
object ViewStyles {
    fun applyStyle(vararg views: View) = ViewHelper.applyStyle(*views.filterIsInstance<TextView>().toTypedArray())

    fun applyTextStyle(view: TextView) = ViewHelper.applyTextStyle(false, view)
}
