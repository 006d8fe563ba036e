/*
 * Lets the driver drag waypoint rows up or down, passing each move to the adapter.
 */
package com.priravik.driver.util.touch

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.presentation.adapters.WaypointAdapter

/** Drag a waypoint up or down to reorder the route. */
class WaypointTouchCallback(private val adapter: WaypointAdapter) :
    ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        adapter.moveWaypoint(viewHolder.adapterPosition, target.adapterPosition)
        // Returning true tells ItemTouchHelper the move is done, so the drag goes on from the new
        // place.
        return true
    }

    /**
     * No swipe directions are given, so swiping is off.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
}
