package app

import android.app.Activity

/** The running application, as a screen may close all of it. */
class ApplicationHolder {
    /** Closes every screen of the app's task. */
    fun closeApplication(activity: Activity) = activity.finishAffinity()
}
