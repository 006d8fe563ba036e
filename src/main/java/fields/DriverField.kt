package fields

/**
 * Gives driverinfo.DriverInfoItem the name DriverField; both name one type.
 */
typealias DriverField = driverinfo.DriverInfoItem
