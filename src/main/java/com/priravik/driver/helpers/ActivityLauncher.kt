/*
 * Forwards every call to the launcher in the util package, so screens that import this package
 * start activities the same way. launch and launchForResult are aliases of start and
 * startForResult, and the JvmStatic marks let Java callers use them as static methods.
 */
package com.priravik.driver.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.priravik.driver.util.ActivityLauncher as Launcher

/** The screen launcher under the package some screens import; every member is [Launcher]'s. */
object ActivityLauncher {
    @JvmStatic
    fun createIntent(context: Context, screen: Class<out Activity>, vararg extras: Pair<String, Any?>): Intent =
        Launcher.createIntent(context, screen, *extras)

    @JvmStatic
    fun start(context: Context, screen: Class<out Activity>, vararg extras: Pair<String, Any?>) = Launcher.start(context, screen, *extras)

    @JvmStatic
    fun launch(context: Context, screen: Class<out Activity>, vararg extras: Pair<String, Any?>) = Launcher.start(context, screen, *extras)

    @JvmStatic
    fun startForResult(activity: Activity, screen: Class<out Activity>, requestCode: Int, vararg extras: Pair<String, Any?>) =
        Launcher.startForResult(activity, screen, requestCode, *extras)

    @JvmStatic
    fun launchForResult(activity: Activity, screen: Class<out Activity>, requestCode: Int, vararg extras: Pair<String, Any?>) =
        Launcher.startForResult(activity, screen, requestCode, *extras)
}
