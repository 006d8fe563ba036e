package views

import android.widget.TextView

object TextViewExt {
    /** Lets the driver select and copy the views' texts. */
    @JvmStatic
    fun setSelectable(selectable: Boolean, views: Array<TextView>) = views.forEach { it.setTextIsSelectable(selectable) }
}
