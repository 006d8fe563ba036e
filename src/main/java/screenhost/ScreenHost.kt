package screenhost

import android.view.View

/** A flow screen: its view, and the view its messages anchor to (if any). */
interface ScreenHost {
    fun getHostView(): View

    fun getAnchorView(): View?
}
