package permissions

import android.content.Context

/** Handed to the login flow; its checks come with the permission screens. */
class PermissionChecker(val context: Context)

fun permissionChecker(context: Context): PermissionChecker = PermissionChecker(context.applicationContext)
