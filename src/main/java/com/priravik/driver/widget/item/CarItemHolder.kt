/*
 * Binds an Automobile to the item_car row and offers this binder, paired with that layout, as an
 * ItemDefinition factory. The remove button looks up the screen's presenter through the clicked
 * view's context at click time rather than keeping a reference to it.
 */
package com.priravik.driver.widget.item

import android.view.View
import android.widget.TextView
import com.priravik.driver.R
import com.priravik.driver.domain.model.changecar.Automobile
import com.priravik.driver.feature.driverinfo.changecar.ChangeCarPresenter
import com.priravik.driver.widget.adapter.ItemBinder
import com.priravik.driver.widget.adapter.ItemDefinition
import com.priravik.driver.widget.adapter.ItemFactory

/** A car row: its name, and a remove button that asks the screen's presenter to remove the car. */
class CarItemHolder(private val view: View) : ItemBinder<Automobile> {
    override fun bind(item: Automobile) {
        view.findViewById<TextView>(R.id.tvCarName).text = item.name
        // The listener is set again on every bind, so a recycled row removes the car it now shows.
        // If no presenter is found for the context, the click does nothing.
        view.findViewById<View>(R.id.ibRemoveCar).setOnClickListener { ChangeCarPresenter.of(it.context)?.removeCar(item) }
    }

    companion object {
        @JvmField
        val FACTORY: ItemFactory<Automobile, CarItemHolder> = ItemDefinition(R.layout.item_car, ::CarItemHolder)
    }
}
