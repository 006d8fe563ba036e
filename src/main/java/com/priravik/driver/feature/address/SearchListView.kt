/*
 * Lists found addresses with its own adapter over a private list. setItems replaces the list and
 * redraws every row. showResults and hideResults control visibility, and a tapped row passes its
 * address to the listener set by setOnItemClick. The view starts hidden, and hideResults also
 * empties the list.
 */
package com.priravik.driver.feature.address

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.priravik.R
import com.priravik.driver.responses.WaypointResponse

/** The list of found addresses under the search bar; a tap picks one. */
class SearchListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    private var items: List<WaypointResponse> = emptyList()
    private var onItemClick: ((WaypointResponse) -> Unit)? = null
    /**
     * Only showResults reads this flag, and it decides whether an empty list hides the view.
     */
    private var searchOnMapEnabled = false

    private class Row(view: View) : ViewHolder(view)

    init {
        layoutManager = LinearLayoutManager(context)
        visibility = View.GONE
        adapter = object : Adapter<Row>() {
            override fun getItemCount() = items.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                Row(LayoutInflater.from(parent.context).inflate(R.layout.item_search_address, parent, false))

            override fun onBindViewHolder(holder: Row, position: Int) {
                val item = items[position]
                holder.itemView.findViewById<TextView>(R.id.address_main).text = item.mainAddress
                holder.itemView.findViewById<TextView>(R.id.address_sub).text = item.displayAddress
                // The listener is read at tap time, so one set after binding still works; with
                // none set, a tap does nothing.
                holder.itemView.setOnClickListener { onItemClick?.invoke(item) }
            }
        }
    }

    /** With search on the map, an empty list leaves the map in view. */
    fun setSearchOnMapEnabled(enabled: Boolean) {
        searchOnMapEnabled = enabled
    }

    fun isEmpty(): Boolean = items.isEmpty()

    fun setOnItemClick(listener: (WaypointResponse) -> Unit) {
        onItemClick = listener
    }

    fun setItems(items: List<WaypointResponse>) {
        this.items = items
        // notifyDataSetChanged rebinds every row, because the old and new lists are not compared.
        adapter?.notifyDataSetChanged()
    }

    fun showResults() {
        // For example, no items with map search on gives GONE, while no items with map search off
        // gives VISIBLE and an empty list.
        visibility = if (items.isEmpty() && searchOnMapEnabled) View.GONE else View.VISIBLE
    }

    fun hideResults() {
        visibility = View.GONE
        // Because the items are cleared, a later showResults sees an empty list.
        setItems(emptyList())
    }
}
