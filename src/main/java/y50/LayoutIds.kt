/*
 * Layout ids of the order notifications screen and its list item.
 */
package y50

import com.priravik.driver.R

object LayoutIds {
    val fragment_order_notifications = R.layout.fragment_order_notifications
    val item_notification = R.layout.item_notification
}
