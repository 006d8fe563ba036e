package com.priravik.driver.domain.model

/**
 * The kind of an order, told by the zone the server files it under: the driver's own closed and
 * advance orders, advance and unformed orders of the lists, and current (ordinary) ones.
 */
enum class OrderType(val zoneId: String?) {
    CURRENT(null), ADVANCE("advance"), UNFORMED("unformed"), MY_CLOSED("my_closed"), MY_ADVANCE("my_advance");

    companion object {
        @JvmStatic
        fun fromZoneId(zoneId: String?): OrderType = values().firstOrNull { it.zoneId != null && it.zoneId == zoneId } ?: CURRENT
    }
}
