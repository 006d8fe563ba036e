/*
 * Exposes four of the auto-assign flow's layout resource ids as named properties of one object.
 */
package com.priravik.shared.feature.auto_assign_order

/** The auto-assign flow's layouts. */
object Layouts {
    val fragment_along_way_order = R.layout.fragment_along_way_order
    val item_along_way_header = R.layout.item_along_way_header
    val item_waypoint = R.layout.item_waypoint
    val item_along_way_add = R.layout.item_along_way_add
}
