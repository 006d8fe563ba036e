package com.priravik.driver.helpers

import android.app.Activity
import android.content.Context

/** The screen launcher under the package some screens import; see [com.priravik.driver.util.ActivityLauncher]. */
object ActivityLauncher {
    @JvmStatic
    fun start(context: Context, screen: Class<out Activity>, vararg extras: Pair<String, Any?>) =
        com.priravik.driver.util.ActivityLauncher.start(context, screen, *extras)
}
