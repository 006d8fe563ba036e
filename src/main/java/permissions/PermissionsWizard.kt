package permissions

import android.app.Activity
import android.content.Context
import androidx.core.app.ActivityCompat
import analytics.AnalyticsTracker
import app.appComponent
import com.quararo.permission_wizard.Permission

/** Which wizard steps the driver asked not to see again (kept in the settings). */
class IgnoreShowPolicy(context: Context) {
    private val prefs = appComponent(context).prefs

    fun shouldShow(permission: Permission): Boolean = !prefs.getBoolean(KEY + permission.name, false)

    fun ignore(permission: Permission) {
        prefs.edit().putBoolean(KEY + permission.name, true).apply()
    }

    private companion object {
        const val KEY = "permission_ignored_"
    }
}

/** The wizard's analytics events. */
class PermissionAnalytics(private val tracker: AnalyticsTracker) {
    fun onShown(name: String) = tracker.track("permission_shown $name")
    fun onSkipped(name: String) = tracker.track("permission_skipped $name")
    fun onRequested(name: String, inDialog: Boolean) = tracker.track("permission_requested $name dialog=$inDialog")
    fun onGranted(name: String) = tracker.track("permission_granted $name")
    fun onDenied(name: String) = tracker.track("permission_denied $name")
    fun reportGranted(names: List<String>) = tracker.track("permissions_granted ${names.joinToString(",")}")
}

/**
 * Whether a runtime permission can still be asked in the system dialog: once it was asked and
 * Android no longer shows a rationale, the dialog won't appear again and the settings screen is the way.
 */
class PermissionRequestTracker(private val activity: Activity, private val analytics: PermissionAnalytics, private val attempt: Int, private val name: String) {
    private val prefs = appComponent(activity).prefs

    fun shouldOpenSettings(): Boolean =
        prefs.getBoolean(KEY + name, false) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, name)

    fun markRequested() {
        prefs.edit().putBoolean(KEY + name, true).apply()
    }

    private companion object {
        const val KEY = "permission_requested_"
    }
}
