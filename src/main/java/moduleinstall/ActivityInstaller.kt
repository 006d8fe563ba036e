package moduleinstall

import android.app.Activity

/** Makes an on-demand feature module's code and resources reachable from an activity; here every feature is built into the app, so there is nothing to install. */
object ActivityInstaller {
    fun install(activity: Activity) = Unit
}
