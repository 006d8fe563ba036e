package screens

import android.view.View
import com.google.android.material.button.MaterialButton

/** A screen that tells its host where messages go: the view they anchor to and the screen's view; a list screen also names its add button. */
interface ScreenHost {
    fun getAnchorView(): View? = null

    fun getContainerView(): View? = null

    fun getAddButton(): MaterialButton? = null

    fun getRequiredView(): View? = getContainerView()
}
