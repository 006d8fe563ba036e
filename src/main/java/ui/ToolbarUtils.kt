package ui

import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.priravik.driver.R

object ToolbarUtils {
    /** Titles the toolbar, gives it a back arrow running [onBack], and the [menu] when given. */
    @JvmStatic
    @JvmOverloads
    fun setup(toolbar: Toolbar, @StringRes title: Int, onBack: () -> Unit, @MenuRes menu: Int? = null, elevation: Int = 0) {
        toolbar.setTitle(title)
        toolbar.navigationIcon = ContextCompat.getDrawable(toolbar.context, R.drawable.ic_action_back)
        toolbar.setNavigationOnClickListener { onBack() }
        menu?.let(toolbar::inflateMenu)
        toolbar.elevation = elevation.toFloat()
    }
}
