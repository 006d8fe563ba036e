package com.priravik.driver.util

import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import com.priravik.driver.R

/** A fragment's own toolbar: its title, a back arrow that runs [onBack], and its menu. */
object ToolbarUtils {
    @JvmStatic
    @JvmOverloads
    fun setupToolbar(toolbar: Toolbar, @StringRes title: Int, onBack: () -> Unit, @MenuRes menu: Int = 0) {
        toolbar.setTitle(title)
        toolbar.setNavigationIcon(R.drawable.ic_action_back)
        toolbar.setNavigationOnClickListener { onBack() }
        if (menu != 0) toolbar.inflateMenu(menu)
    }

    @JvmStatic
    fun setup(toolbar: Toolbar, @StringRes title: Int, onBack: () -> Unit) = setupToolbar(toolbar, title, onBack)
}

fun initToolbar(toolbar: Toolbar, @StringRes title: Int, onBack: () -> Unit, @MenuRes menu: Int) = ToolbarUtils.setupToolbar(toolbar, title, onBack, menu)

/** A search view of the app's look: it searches as the text changes, without a submit button. */
fun initSearchView(searchView: SearchView) {
    searchView.isSubmitButtonEnabled = false
}
