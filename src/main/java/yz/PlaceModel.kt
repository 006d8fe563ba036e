package yz

import com.priravik.models.Position

/** A place (a city) picked for a route: its id, name and position. */
data class PlaceModel(val id: Int, val name: String?, val position: Position)
