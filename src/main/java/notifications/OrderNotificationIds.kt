package notifications

import androidx.appcompat.widget.Toolbar
import com.priravik.driver.R

object LayoutIds {
    val fragmentOrderNotifications = R.layout.fragment_order_notifications
    val directionItem = R.layout.item_notification
}

object MenuIds {
    val settings = R.id.directions_settings
}

object ToolbarIcons {
    val back = R.drawable.ic_action_back
}

/** The intercity directions toolbar: [title], the back [icon] that runs [backNavigation], and its settings menu. */
fun Toolbar.setup(title: String, backNavigation: () -> Unit, icon: Int) {
    this.title = title
    setNavigationIcon(icon)
    setNavigationOnClickListener { backNavigation() }
    if (menu.findItem(MenuIds.settings) == null) inflateMenu(R.menu.menu_intercity_directions)
}
