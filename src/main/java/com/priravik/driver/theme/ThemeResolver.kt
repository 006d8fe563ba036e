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

    @JvmStatic
    fun getThemeResId(context: Context?): Int = resolveTheme(context)

    @JvmStatic
    fun getThemeRes(context: Context?): Int = resolveTheme(context)
}
