package screen

import android.view.View

/** A screen that shows its view and title to the activity hosting it. */
interface ScreenHost {
    fun getScreenView(): View
    fun getScreenTitle(): CharSequence?
}
