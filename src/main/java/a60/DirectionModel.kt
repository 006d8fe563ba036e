package a60

import yz.PlaceModel

/** A direction being made: from a place to a place (null: any), its weekdays and its time range ("HH:mm"), with their errors. */
data class DirectionModel(val fromPlace: PlaceModel, val toPlace: PlaceModel?, val days: Days, val time: Time) {
    data class Days(val items: List<Day>, val hasError: Boolean) {
        /** A weekday, 1 (Monday) to 7. */
        data class Day(val dayNumber: Int, val isChosen: Boolean)
    }

    data class Time(val start: String, val finish: String, val hasError: Boolean)
}
