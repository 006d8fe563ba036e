package ui

import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import com.priravik.driver.R

object ToolbarHelper {
    /** Titles the toolbar, gives it a back button that runs [onBack], and its menu. */
    @JvmStatic
    fun configure(toolbar: Toolbar, @StringRes title: Int, onBack: () -> Unit, @MenuRes menu: Int) {
        toolbar.setTitle(title)
        toolbar.setNavigationIcon(R.drawable.ic_action_back)
        toolbar.setNavigationOnClickListener { onBack() }
        toolbar.menu.clear()
        toolbar.inflateMenu(menu)
    }
}
