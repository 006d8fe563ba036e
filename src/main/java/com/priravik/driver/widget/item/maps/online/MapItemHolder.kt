/*
 * Binds one online map option, carried as a CancelOptionInfo, to a CheckedTextView row. FACTORY
 * inflates item_online_map, sets the option's title and ticks the row when its view is selected.
 */
package com.priravik.driver.widget.item.maps.online

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import com.priravik.R
import com.priravik.driver.responses.CancelOptionInfo
import com.priravik.driver.widget.adapter.ItemFactory

/** A row of the online map providers; the chosen one is checked. */
class MapItemHolder(view: View) {
    val title: CheckedTextView = view.findViewById(R.id.map_title)

    companion object {
        @JvmField
        val FACTORY = object : ItemFactory<CancelOptionInfo, MapItemHolder> {
            override fun createView(parent: ViewGroup): View = LayoutInflater.from(parent.context).inflate(R.layout.item_online_map, parent, false)

            override fun createHolder(view: View) = MapItemHolder(view)

            override fun bind(holder: MapItemHolder, view: View, item: CancelOptionInfo, position: Int) {
                holder.title.text = item.titleText
                // Posting defers reading isSelected to a later main-thread pass. This way, a
                // selected state set on the view after this bind returns is still reflected in the
                // check mark.
                view.post { holder.title.isChecked = view.isSelected }
            }
        }
    }
}
