/*
 * Bind the stations map's list rows, a fuel filter chip and a station card, each filled from one
 * model by bind. The filter holder also publishes an ItemDefinition that pairs its layout with its
 * constructor.
 */
package com.priravik.driver.feature.gasstations.map.holders

import android.view.View
import android.widget.TextView
import com.priravik.R
import com.priravik.driver.domain.model.gasstations.GasFilter
import com.priravik.driver.domain.model.gasstations.GasStation
import com.priravik.driver.widget.adapter.ItemBinder
import com.priravik.driver.widget.adapter.ItemDefinition

/** A fuel filter chip: its name, checked while selected. */
class FilterItemHolder(view: View) : ItemBinder<GasFilter> {
    /**
     * The filter layout's root view must itself be a TextView, or this cast fails.
     */
    private val name = view as TextView

    override fun bind(item: GasFilter) {
        name.text = item.name
        // The view model sets isSelected for filters whose code is in its selected set.
        name.isSelected = item.isSelected
    }

    companion object {
        val DEFINITION = ItemDefinition<GasFilter, FilterItemHolder>(R.layout.item_gas_filter, ::FilterItemHolder)
    }
}

/** A station's card: its name and address. */
class StationItemHolder(view: View) : ItemBinder<GasStation> {
    private val name = view.findViewById<TextView>(R.id.tv_station_name)
    private val address = view.findViewById<TextView>(R.id.tv_station_address)

    override fun bind(item: GasStation) {
        name.text = item.name
        address.text = item.address
    }
}
