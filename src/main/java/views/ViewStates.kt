package views

import android.view.View

object ViewStates {
    /** Marks [view] as in the state (selected and activated) or out of it. */
    @JvmStatic
    fun setState(state: Boolean, view: View) {
        view.isSelected = state
        view.isActivated = state
    }
}
