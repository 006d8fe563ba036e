/*
 * Shows an error message as a red popup with white text just below a view.
 */
package com.priravik.driver.widget

import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

/** A small popup with an error message under a view. */
object ErrorPopup {
    fun show(anchor: View, message: String): PopupWindow {
        val text = TextView(anchor.context).apply {
            this.text = message
            setPadding(24, 12, 24, 12)
            setBackgroundColor(0xFFC62828.toInt())
            setTextColor(0xFFFFFFFF.toInt())
        }
        return PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
            // A view with no window token is not attached to a window, so the popup is made but
            // not shown, and the caller still gets it to dismiss.
            if (anchor.windowToken != null) it.showAsDropDown(anchor)
        }
    }
}
