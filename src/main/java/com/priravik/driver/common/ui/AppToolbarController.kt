/*
 * Implements every toolbar-controller interface on one androidx Toolbar and forwards title,
 * subtitle, menu and navigation calls straight to it. Several setters overlap: setCaption,
 * showTitle and setTitle(CharSequence) all set toolbar.title, and setStatus sets the subtitle. The
 * navigation icon is remembered, so hiding and then showing navigation restores it, with the
 * theme's up indicator as the fallback.
 */
package com.priravik.driver.common.ui

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat

/** The toolbar controller of a screen: [toolbar] is the screen's toolbar, [activity] the screen. */
class AppToolbarController(private val activity: Activity, override val toolbar: Toolbar) :
    ToolbarController,
    com.priravik.driver.core.ui.ToolbarController,
    com.priravik.driver.presentation.widgets.ToolbarController,
    com.priravik.driver.ui.common.ToolbarController,
    com.priravik.driver.views.common.ToolbarController,
    com.priravik.driver.uikit.widgets.ToolbarController {

    /** The toolbar's menu and its views, for screens that reach the toolbar itself. */
    val menu: android.view.Menu get() = toolbar.menu
    val childCount: Int get() = toolbar.childCount

    fun getChildAt(index: Int): View? = toolbar.getChildAt(index)

    /**
     * Starts as the toolbar's icon at construction. Each setNavigationVisible(false) that removes
     * an icon stores it here again.
     */
    private var navigationIcon: Drawable? = toolbar.navigationIcon
    /**
     * Read once, so setElevated(true) restores the elevation the toolbar had at construction.
     */
    private val elevation = ViewCompat.getElevation(toolbar)

    override fun setTitle(title: Int) = toolbar.setTitle(title)

    override fun setTitle(title: CharSequence?) {
        toolbar.title = title
    }

    override fun setTitleRes(title: Int) = toolbar.setTitle(title)

    fun showTitle(title: CharSequence?) = setTitle(title)

    override fun setSubtitle(subtitle: Int) = toolbar.setSubtitle(subtitle)

    override fun setSubtitle(subtitle: CharSequence?) {
        toolbar.subtitle = subtitle
    }

    /** The screen's caption: the toolbar's title. */
    fun setCaption(caption: CharSequence?) = setTitle(caption)

    override fun setStatus(status: CharSequence?) = setSubtitle(status)

    /** Shows the driver's status (AppState's status text) under the title, or takes it away. */
    fun setShowStatus(show: Boolean) = setSubtitle(if (show) com.priravik.driver.app.AppState.getStatusInfo() else null)

    override fun inflateMenu(menu: Int) = toolbar.inflateMenu(menu)

    override fun setOnMenuItemClickListener(listener: Toolbar.OnMenuItemClickListener?) =
        toolbar.setOnMenuItemClickListener(listener)

    override fun setMenuItemVisible(itemId: Int, visible: Boolean) {
        toolbar.menu.findItem(itemId)?.isVisible = visible
    }

    override fun setMenuItemIcon(itemId: Int, icon: Int) {
        toolbar.menu.findItem(itemId)?.setIcon(icon)
    }

    override fun setBackEnabled(enabled: Boolean) {
        if (enabled) {
            // An icon is added only when there is none, so the listener has something to tap; an
            // existing icon is kept.
            if (toolbar.navigationIcon == null) setNavigationVisible(true)
            toolbar.setNavigationOnClickListener { activity.onBackPressed() }
        } else {
            toolbar.setNavigationOnClickListener(null)
        }
    }

    override fun setNavigationVisible(visible: Boolean) {
        if (visible) {
            toolbar.navigationIcon = navigationIcon ?: backIcon()
        } else {
            // Saving the icon before clearing it lets a later setNavigationVisible(true) put this
            // same icon back instead of the theme default.
            toolbar.navigationIcon?.let { navigationIcon = it }
            toolbar.navigationIcon = null
        }
    }

    override fun setElevated(elevated: Boolean) = ViewCompat.setElevation(toolbar, if (elevated) elevation else 0f)

    override fun setSheetListener(listener: View.OnClickListener?) {
        toolbar.setOnClickListener(listener)
        // setOnClickListener makes the view clickable, and clearing the listener does not undo
        // that, so clickability is reset by hand.
        if (listener == null) toolbar.isClickable = false
    }

    private fun backIcon(): Drawable? {
        // Reads the theme's homeAsUpIndicator and gives null when the theme has none. The
        // attributes are recycled in finally even if the read fails.
        val attrs = toolbar.context.obtainStyledAttributes(intArrayOf(androidx.appcompat.R.attr.homeAsUpIndicator))
        return try {
            attrs.getDrawable(0)
        } finally {
            attrs.recycle()
        }
    }
}
