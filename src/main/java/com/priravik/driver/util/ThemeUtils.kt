/*
 * Reads the system status bar height, or 0 without that dimension, and resolves a theme colour
 * attribute, preferring a referenced colour resource over raw data and giving 0 when unresolved.
 */
package com.priravik.driver.util

import android.content.Context
import android.util.TypedValue

object ThemeUtils {
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    @JvmStatic
    fun resolveColor(context: Context, attr: Int): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(attr, value, true)) {
            if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
        } else 0
    }
}
