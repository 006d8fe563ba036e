package host

import android.view.View
import com.google.android.material.button.MaterialButton

/** A screen that shows its view and, if any, its primary button to the activity hosting it. */
interface ScreenHost {
    fun screenView(): View
    fun primaryButton(): MaterialButton?
}
