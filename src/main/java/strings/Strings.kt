package strings

import com.priravik.driver.R

/** Texts of the shared feature screens. */
object Strings {
    val along_way_title = R.string.along_way_title
    val along_way_remove_message = R.string.along_way_remove_message
    val negative_button = R.string.Cancel
    val positive_button = R.string.along_way_remove
    val assignedOrdersTitle = R.string.assigned_orders_title
}
