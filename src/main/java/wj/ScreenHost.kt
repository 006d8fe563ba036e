package wj

import android.view.View

/** A flow screen: its view, the arguments it was opened with, and the button that creates (if any). */
interface ScreenHost {
    fun screenView(): View

    fun screenArgs(): Any? = null

    fun createButton(): View? = null
}
