/*
 * Binds the offline city maps list, whose items are MapHeaderItem headings or CityMapItem maps, to
 * the single item_offline_map layout. One holder type serves both kinds. bind switches on the
 * item's class and sets the title's typeface and the state line's visibility every time, so a
 * recycled row does not keep the other kind's look.
 */
package com.priravik.driver.widget.item.maps.offline

import android.graphics.Typeface
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.priravik.R
import com.priravik.driver.data.maps.model.MapHeaderItem
import com.priravik.driver.data.maps.model.MapListItem
import com.priravik.driver.feature.citymaps.CityMapItem
import com.priravik.driver.widget.adapter.ItemFactory

/** A row of the city maps list: a heading, or a map with its size and state. */
class MapItemViewHolder<T>(view: View) {
    val title: TextView = view.findViewById(R.id.map_title)
    val state: TextView = view.findViewById(R.id.map_state)
}

class MapItemDelegate : ItemFactory<MapListItem, MapItemViewHolder<MapListItem>> {
    override fun createView(parent: ViewGroup): View = LayoutInflater.from(parent.context).inflate(R.layout.item_offline_map, parent, false)

    override fun createHolder(view: View) = MapItemViewHolder<MapListItem>(view)

    override fun bind(holder: MapItemViewHolder<MapListItem>, view: View, item: MapListItem, position: Int) {
        when (item) {
            is MapHeaderItem -> {
                holder.title.setText(item.title)
                // A null typeface with a style selects the default typeface in that style.
                holder.title.setTypeface(null, Typeface.BOLD)
                holder.state.visibility = View.GONE
            }
            is CityMapItem -> {
                holder.title.text = item.map.info.name
                holder.title.setTypeface(null, Typeface.NORMAL)
                holder.state.visibility = View.VISIBLE
                // The byte count is formatted in short units for the context's locale. For
                // example, 1500000 bytes shows as roughly 1.5 MB.
                val size = Formatter.formatShortFileSize(view.context, item.map.info.size)
                // A downloaded map shows the size inside the MapDownloaded string. Otherwise only
                // the bare size is shown.
                holder.state.text = if (item.isDownloaded) view.context.getString(R.string.MapDownloaded, size) else size
            }
        }
    }
}
