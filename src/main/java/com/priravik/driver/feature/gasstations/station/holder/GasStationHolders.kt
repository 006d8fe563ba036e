package com.priravik.driver.feature.gasstations.station.holder

import android.view.View
import android.widget.TextView
import com.priravik.R
import com.priravik.driver.app.AppState
import com.priravik.driver.domain.model.gasstations.FuelType
import com.priravik.driver.domain.model.gasstations.GasPump
import com.priravik.driver.widget.adapter.ItemBinder
import java.util.Locale

/** A pump of the station: its number, marked while chosen. */
class GasPumpViewHolder(view: View) : ItemBinder<GasPump> {
    private val number = view as TextView

    override fun bind(item: GasPump) {
        number.text = item.number.toString()
        number.isSelected = item.isSelected
    }
}

/** A fuel of the chosen pump: its name and price per litre, marked while chosen. */
class FuelTypeViewHolder(private val view: View) : ItemBinder<FuelType> {
    private val name = view.findViewById<TextView>(R.id.tv_fuel_name)
    private val price = view.findViewById<TextView>(R.id.tv_fuel_price)

    override fun bind(item: FuelType) {
        name.text = item.name
        price.text = String.format(Locale.US, "%.2f %s", item.price, AppState.currencySymbol()).trim()
        view.isSelected = item.isSelected
    }
}
