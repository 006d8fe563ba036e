/*
 * Resource ids for the intercity directions screen, kept as plain ints: its texts and its weekdays
 * array resource.
 */
package strings

import com.priravik.driver.R

object StringIds {
    val everyDay = R.string.directions_every_day
    val directionsDescription = R.string.directions_description
    val intercityDirections = R.string.directions_title
    val directionRoute = R.string.directions_route
    val anyDestination = R.string.directions_any_destination
    val directionTime = R.string.directions_time
}

object ArrayIds {
    val weekdays = R.array.directions_weekdays
}
