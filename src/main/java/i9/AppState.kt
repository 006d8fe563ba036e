package i9

import com.priravik.remote.dto.update_ex.StatusDto
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** The driver's state as the periodic update reads it: the order's status, id and version, and the distance driven. */
object AppState {
    var orderStatus: StatusDto.TypeDto? = null
    val orderId: String? get() = com.priravik.driver.app.AppState.orderId
    val orderVersion: String? get() = com.priravik.driver.app.AppState.orderVersion
    val sumDistance: Double get() = com.priravik.driver.app.AppState.sumDistance
}

object Formats {
    /** Up to three decimals with a dot: 0.4666 gives "0.467". */
    fun decimalFormatter() = DecimalFormat("0.###", DecimalFormatSymbols(Locale.ROOT))
}

object Settings {
    /** How far (metres) the driver may leave the route before counting as off it. */
    class RouteParams(val maxDeviationMeters: Float)

    var routeParams = RouteParams(300f)
}
