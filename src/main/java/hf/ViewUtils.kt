package hf

import android.view.View

object ViewUtils {
    /** Shows the view, or with [hidden] hides it (GONE). */
    @JvmStatic
    fun setVisibilityOf(hidden: Boolean, view: View) {
        view.visibility = if (hidden) View.GONE else View.VISIBLE
    }
}
