package model

import androidx.annotation.StringRes
import com.priravik.model.waypoints.Waypoint
import domain.Car
import java.util.Calendar

/** A picker wheel's bounds and the value it stands on. */
data class WheelRange<T>(val min: T, val max: T, val current: T)

/** The trip's two ends; [hasError] while one is missing at submit. */
data class RouteState(val from: Waypoint? = null, val to: Waypoint? = null, val isLocked: Boolean = false, val hasError: Boolean = false)

/** The chosen car, the driver's [cars] and the picker's [draftCar] while it is open. */
data class CarState(
    val car: Car? = null,
    val cars: List<Car> = emptyList(),
    val draftCar: Car? = null,
    val isDialogShown: Boolean = false,
    val isLocked: Boolean = false,
    @StringRes val errorRes: Int? = null,
)

data class SeatsState(val seats: Int? = null, val draftCount: Int? = null, val isDialogShown: Boolean = false, val isLocked: Boolean = false)

data class PriceState(
    val price: Double? = null,
    val draftPrice: Double? = null,
    val isDialogShown: Boolean = false,
    val isLocked: Boolean = false,
    @StringRes val errorRes: Int? = null,
)

data class CommentState(val text: String? = null, val isLocked: Boolean = false)

/** The departure [calendar]; the open date or time picker edits [draft]. */
data class DateTimeState(
    val calendar: Calendar? = null,
    val draft: Calendar? = null,
    val isDateDialogShown: Boolean = false,
    val isTimeDialogShown: Boolean = false,
    val isLocked: Boolean = false,
    @StringRes val errorRes: Int? = null,
) {
    val datePicker: DatePicker? get() = draft?.let(::DatePicker)
    val timePicker: TimePicker? get() = draft?.let(::TimePicker)
}

/** Day, month (0-11) and year wheels: this year and the next. */
class DatePicker(draft: Calendar) {
    val days = WheelRange(1, draft.getActualMaximum(Calendar.DAY_OF_MONTH), draft.get(Calendar.DAY_OF_MONTH))
    val months = WheelRange(0, 11, draft.get(Calendar.MONTH))
    val years = Calendar.getInstance().get(Calendar.YEAR).let { WheelRange(it, it + 1, draft.get(Calendar.YEAR)) }
}

/** Hour wheel 0-23 and minute wheel 0-55 in steps of five. */
class TimePicker(draft: Calendar) {
    val hours = WheelRange(0, 23, draft.get(Calendar.HOUR_OF_DAY))
    val minutes = WheelRange(0, 55, draft.get(Calendar.MINUTE))
}
