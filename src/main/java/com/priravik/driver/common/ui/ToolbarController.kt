package com.priravik.driver.common.ui

import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar

/**
 * Controls a screen's toolbar: title, subtitle, menu and navigation. The screens name it under
 * several packages (core.ui, presentation.widgets, ui.common, views.common, uikit.widgets); those
 * types extend this one and [AppToolbarController] is all of them.
 */
interface ToolbarController {
    val toolbar: Toolbar

    fun setTitle(@StringRes title: Int)

    fun setTitle(title: CharSequence?)

    fun setTitleRes(@StringRes title: Int)

    fun showTitleRes(@StringRes title: Int) = setTitleRes(title)

    fun setHeader(@StringRes title: Int) = setTitleRes(title)

    fun setSubtitle(@StringRes subtitle: Int)

    fun setSubtitle(subtitle: CharSequence?)

    /** A status line under the title, shown as the subtitle. */
    fun setStatus(status: CharSequence?)

    fun inflateMenu(@MenuRes menu: Int)

    fun setOnMenuItemClickListener(listener: Toolbar.OnMenuItemClickListener?)

    fun setMenuItemVisible(itemId: Int, visible: Boolean)

    fun setMenuItemIcon(itemId: Int, @DrawableRes icon: Int)

    /** With back enabled, the navigation button closes the screen as the back key does. */
    fun setBackEnabled(enabled: Boolean)

    fun setNavigationVisible(visible: Boolean)

    fun setElevated(elevated: Boolean)

    /** Runs when the toolbar itself is tapped (a sheet's toolbar opens or closes the sheet); null for none. */
    fun setSheetListener(listener: View.OnClickListener?)
}
