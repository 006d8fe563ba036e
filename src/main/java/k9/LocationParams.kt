package k9

/** The driver's location parameters ([location.LocationParams]) under this package's name. */
object LocationParams {
    fun locationParamsMap(): Map<String, String> = location.LocationParams.locationParamsMap()
}
