package com.priravik.driver.widget.model

import com.priravik.driver.domain.model.Car
import com.priravik.driver.domain.model.CarInOrganization
import com.priravik.driver.domain.model.CarStatusCode
import com.priravik.driver.domain.model.Organization
import com.priravik.driver.domain.model.SimpleListItem

/**
 * A row of an organization's screen: a header ([title], with its action [type]: 0 joins all cars,
 * 1 abandons all, null none), an info page ([info]) or a car with where it stands ([car]).
 */
class ActionItem(val type: Int?, val title: String?, val info: SimpleListItem? = null, val car: Pair<CarInOrganization, Car>? = null)

object ActionItemFactory {
    /** The organization's info pages under [infoTitle], then the driver's cars under [carsTitle]. */
    fun create(organization: Organization, infoTitle: String, carsTitle: String): List<ActionItem> {
        val rows = ArrayList<ActionItem>()
        val info = organization.info.orEmpty()
        if (info.isNotEmpty()) rows += ActionItem(null, infoTitle)
        info.forEach { rows += ActionItem(null, it.title, info = it) }
        val cars = organization.cars.orEmpty().mapNotNull { car -> organization.autos?.find { it.id == car.autoBundle.toString() }?.let { car to it } }
        if (cars.isNotEmpty()) {
            // Joins all while a car is free, else abandons all; read-only cars take no part.
            val free = cars.any { it.first.statusCode == CarStatusCode.FREE_RIDE && it.first.isNotReadOnly() }
            rows += ActionItem(if (free) 0 else 1, carsTitle)
        }
        cars.forEach { rows += ActionItem(null, it.second.autoName, car = it) }
        return rows
    }
}
