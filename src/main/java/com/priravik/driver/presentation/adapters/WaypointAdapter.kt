package com.priravik.driver.presentation.adapters

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.driver.cache.memory.MemoryCache
import com.priravik.driver.model.BindingItem
import com.priravik.driver.responses.WaypointResponse
import com.priravik.driver.ui.activities.EditPointsAutocompleteActivity
import java.util.Collections
import java.util.Locale

/**
 * The waypoints of the route being edited. The list is the "EDIT_ROUTE" cache entry, so pending
 * edits outlive the screen; a row's tap picks a replacement point by autocomplete
 * (EditPointsAutocompleteActivity, starting from the point's address).
 */
class WaypointAdapter(private val activity: Activity) : RecyclerView.Adapter<WaypointAdapter.Holder>() {
    @Suppress("UNCHECKED_CAST")
    private val waypoints: MutableList<WaypointResponse> =
        (MemoryCache.getInstance().get(KEY).getValue() as? MutableList<WaypointResponse>)
            ?: ArrayList<WaypointResponse>().also { MemoryCache.getInstance().put(KEY, it) }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun setWaypoints(list: Array<WaypointResponse>) {
        waypoints.clear()
        waypoints.addAll(list)
        notifyDataSetChanged()
    }

    fun addWaypoint(waypoint: WaypointResponse) {
        waypoints.add(waypoint)
        notifyItemInserted(waypoints.size - 1)
    }

    fun replaceWaypoint(position: Int, waypoint: WaypointResponse) {
        if (position !in waypoints.indices) return
        waypoints[position] = waypoint
        notifyItemChanged(position)
    }

    fun moveWaypoint(from: Int, to: Int) {
        if (from !in waypoints.indices || to !in waypoints.indices) return
        Collections.swap(waypoints, from, to)
        notifyItemMoved(from, to)
    }

    /**
     * The route as the server takes it: the points' keys joined by "|". A point from the server
     * brings its own key; a picked one is "address;latitude;longitude". Null below two points.
     */
    fun getRouteKey(): String? = if (waypoints.size < 2) null else waypoints.joinToString("|") {
        it.hardway ?: String.format(Locale.US, "%s;%s;%s", it.mainAddress?.replace(Regex("[;|]"), " "), it.latitude, it.longitude)
    }

    override fun getItemCount() = waypoints.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val text = TextView(parent.context)
        text.setPadding(24, 24, 24, 24)
        return Holder(text)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val waypoint = waypoints[position]
        holder.text.text = waypoint.mainAddress.orEmpty()
        holder.text.setOnClickListener {
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            val intent = Intent(activity, EditPointsAutocompleteActivity::class.java).putExtra("point", holder.adapterPosition).putExtra("text", waypoint.mainAddress)
            activity.startActivityForResult(intent, REQUEST_POINT)
        }
    }

    companion object {
        const val KEY = "EDIT_ROUTE"
        const val REQUEST_POINT = 251

        /** The autocomplete's point as a waypoint: its address is the point's key, its details the text. */
        @JvmStatic
        fun toWaypoint(point: BindingItem) = WaypointResponse().apply { hardway = point.address; mainAddress = point.details }
    }
}
