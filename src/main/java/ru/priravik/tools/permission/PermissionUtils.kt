/*
 * Wraps ContextCompat and ActivityCompat to check, request, and ask about the rationale for one
 * runtime permission at a time.
 */
package ru.priravik.tools.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** Runtime permission checks and requests. */
object PermissionUtils {
    @JvmStatic
    fun isGranted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun isDenied(context: Context, permission: String): Boolean = !isGranted(context, permission)

    /** The answer comes to the activity's onRequestPermissionsResult with [requestCode]. */
    @JvmStatic
    fun request(activity: Activity, permission: String, requestCode: Int) {
        // The permission goes in a one-element array; the request code tells its result apart in
        // the callback.
        ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
    }

    /**
     * True when the user denied it before without choosing not to be asked again; false on the
     * first ask and after a permanent denial.
     */
    @JvmStatic
    fun shouldShowRationale(activity: Activity, permission: String): Boolean =
        ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
}
