package com.priravik.driver.services.map

import android.content.Context
import com.priravik.driver.util.map.MapChecker

/** Whether the map still lacks its permissions ([MapChecker]). */
object MapPermissions {
    @JvmStatic
    fun needsPermissions(context: Context?): Boolean = context == null || MapChecker.needsPermission(context)

    @JvmStatic
    fun hasPermissions(context: Context?): Boolean = !needsPermissions(context)
}
