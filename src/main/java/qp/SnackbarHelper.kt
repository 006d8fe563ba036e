package qp

import android.app.Activity
import com.google.android.material.snackbar.Snackbar

object SnackbarHelper {
    /** Shows [text] in a snackbar at the bottom of the screen. */
    @JvmStatic
    fun show(activity: Activity, text: CharSequence) =
        Snackbar.make(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG).show()
}
