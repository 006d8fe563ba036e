package com.priravik.driver.widget.item

import android.graphics.Color
import com.priravik.driver.domain.model.Car
import com.priravik.driver.domain.model.CarInOrganization

/** Fills a car's row: the car's name, and where it stands in the organization, in its colour. */
object CarItem {
    fun bind(holder: ItemType, car: Pair<CarInOrganization, Car>) {
        holder.title.text = car.second.autoName
        holder.value.text = car.first.statusName
        runCatching { holder.value.setTextColor(Color.parseColor(car.first.statusColor)) }
    }
}
