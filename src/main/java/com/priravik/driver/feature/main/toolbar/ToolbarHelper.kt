/*
 * Small helpers that set a given toolbar's title, back arrow and menu, and show or hide one
 * optional loading bar.
 */
package com.priravik.driver.feature.main.toolbar

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.priravik.driver.R
import com.priravik.driver.widget.progressbar.LinearProgressBar

/** Sets up a fragment's own toolbar: its title, back button, menu and loading bar. */
class ToolbarHelper(private val fragment: Fragment) {
    private var progressBar: LinearProgressBar? = null

    fun setTitle(toolbar: Toolbar, title: CharSequence?) {
        toolbar.title = title
    }

    /** The bar [setLoading] shows; hidden until then. */
    fun attachProgressBar(bar: LinearProgressBar?) {
        progressBar = bar
        // Hides the new bar at once; passing null drops the bar, after which setLoading does
        // nothing.
        setLoading(false)
    }

    fun setLoading(loading: Boolean) {
        progressBar?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    fun setNavigationAction(toolbar: Toolbar, action: () -> Unit) {
        toolbar.setNavigationIcon(R.drawable.ic_action_back)
        toolbar.setNavigationOnClickListener { action() }
    }

    fun inflateMenu(toolbar: Toolbar, menu: Int, listener: Toolbar.OnMenuItemClickListener? = null) {
        // Clearing first keeps a second inflate from adding the items twice; with a null listener
        // the toolbar keeps its earlier one.
        toolbar.menu.clear()
        toolbar.inflateMenu(menu)
        listener?.let(toolbar::setOnMenuItemClickListener)
    }
}
