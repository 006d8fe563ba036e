package com.priravik.driver.theme

import android.content.Context
import com.priravik.driver.R
import com.priravik.driver.app.PermissionPrefs

/**
 * The theme screens and maps inflate with: the one the driver chose ([PermissionPrefs.theme]), or
 * the app theme while none is chosen.
 */
object ThemeResolver {
    @JvmStatic
    fun resolveTheme(context: Context?): Int = PermissionPrefs.theme.takeIf { it != 0 } ?: R.style.AppTheme

    /** The same theme for a screen that only shows a dialog ([dialogOnly]). */
    @JvmStatic
    fun resolveTheme(context: Context?, dialogOnly: Boolean): Int = resolveTheme(context)

    @JvmStatic
    fun getThemeResId(context: Context?): Int = resolveTheme(context)

    @JvmStatic
    fun getThemeRes(context: Context?): Int = resolveTheme(context)
}
