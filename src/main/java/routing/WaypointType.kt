package routing

/**
 * Kind of a route point in the app's own model; remote.dto.WaypointType is its wire form.
 */
enum class WaypointType {
    ENDPOINT,
    INTERCITY_ENDPOINT,
    STREET,
    CITY,
    LAT_LON,
    DUMMY,
    UNKNOWN
}
