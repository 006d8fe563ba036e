/*
 * Runs the shared intercity trip form as a TEA store. The arguments prefill the state, and the
 * first effect loads the cars, the currency and any saved trip. Each field follows one pattern: a
 * click opens a draft, change messages edit it, confirm commits it and cancel closes the dialog.
 * Submit checks every field and sends the save call only if all pass; while it runs the fields are
 * locked and back is ignored. Answers return as Loaded, Saved or Failed messages, and news tells
 * the fragment to close, finish or open another screen.
 */
package com.priravik.shared.feature.shared_intercity.form.presentation

import androidx.fragment.app.Fragment
import com.google.gson.JsonObject
import com.priravik.model.waypoints.Waypoint
import com.priravik.shared.feature.shared_intercity.callServer
import com.priravik.shared.feature.shared_intercity.toJson
import com.priravik.shared.feature.shared_intercity.toWaypoint
import com.priravik.shared.feature.shared_intercity.form.presentation.SharedIntercityFormMessage.UserAction
import com.priravik.tea.FieldState
import com.priravik.tea.Next
import com.priravik.tea.Store
import com.priravik.tea.TeaStore
import com.priravik.tea.isLoading
import domain.Car
import domain.RegionalSettings
import java.util.Calendar
import java.util.Locale
import model.CarState
import model.CommentState
import model.DateTimeState
import model.PriceState
import model.RouteState
import model.SeatsState
import texts.R

/**
 * UserAction messages come from the screen. Loaded, Saved and Failed come only from the effect
 * handler.
 */
sealed class SharedIntercityFormMessage {
    sealed class UserAction : SharedIntercityFormMessage() {
        object BackClicked : UserAction()
        object DepartureClicked : UserAction()
        object ArrivalClicked : UserAction()
        object SwapClicked : UserAction()
        /**
         * position 0 sets the departure, and any other value sets the arrival.
         */
        data class WaypointPicked(val waypoint: Waypoint, val position: Int) : UserAction()
        object CarClicked : UserAction()
        data class CarSelected(val car: Car) : UserAction()
        object CarConfirmed : UserAction()
        object CarCancelled : UserAction()
        object SeatsClicked : UserAction()
        /**
         * The count is clamped to 1..MAX_SEATS when it is stored as the draft.
         */
        data class SeatsCountChanged(val count: Int) : UserAction()
        object SeatsConfirmed : UserAction()
        object SeatsCancelled : UserAction()
        object DateClicked : UserAction()
        /**
         * These carry wheel indexes, not values. Day index 0 is day 1, and the year index is added
         * to the date picker's first year.
         */
        data class DayChanged(val index: Int) : UserAction()
        data class MonthChanged(val index: Int) : UserAction()
        data class YearChanged(val index: Int) : UserAction()
        object DateConfirmed : UserAction()
        object DateCancelled : UserAction()
        object TimeClicked : UserAction()
        data class HourChanged(val index: Int) : UserAction()
        /**
         * The minute is index × 5, so index 11 is minute 55.
         */
        data class MinuteChanged(val index: Int) : UserAction()
        object TimeConfirmed : UserAction()
        object TimeCancelled : UserAction()
        object PriceClicked : UserAction()
        data class SeatPriceChanged(val price: Double?) : UserAction()
        object PriceConfirmed : UserAction()
        object PriceCancelled : UserAction()
        data class CommentChanged(val text: String) : UserAction()
        object SubmitClicked : UserAction()
        object SubmitErrorShown : UserAction()
    }

    class Loaded(val answer: JsonObject) : SharedIntercityFormMessage()
    class Saved(val message: String?) : SharedIntercityFormMessage()
    /**
     * onSubmit decides whether the error lands in submitState or in loadState.
     */
    class Failed(val error: Throwable, val onSubmit: Boolean) : SharedIntercityFormMessage()
}

sealed class SharedIntercityFormNews {
    object Close : SharedIntercityFormNews()
    class Finish(val message: String?) : SharedIntercityFormNews()
    object OpenCarEditor : SharedIntercityFormNews()
    class OpenAddressPicker(val waypoint: Waypoint?, val position: Int) : SharedIntercityFormNews()
}

/** The trip form: each field's own state; all fields are locked while the trip is sent. */
data class SharedIntercityFormState(
    val loadState: FieldState<Unit> = FieldState.initial(),
    val submitState: FieldState<Unit> = FieldState.initial(),
    val settings: RegionalSettings = RegionalSettings(Locale.getDefault()),
    val currency: String = "",
    val routeState: RouteState = RouteState(),
    val carState: CarState = CarState(),
    val seatsState: SeatsState = SeatsState(),
    val dateTimeState: DateTimeState = DateTimeState(),
    val priceState: PriceState = PriceState(),
    val commentState: CommentState = CommentState(),
) {
    /**
     * The lock is computed from submitState on each read rather than stored, so it lasts only
     * while submitState is loading.
     */
    private val locked get() = submitState.isLoading()
    /**
     * Each getter returns a fresh copy with isLocked applied, wrapped as data. The stored field
     * states are left unchanged.
     */
    val route get() = FieldState.data(routeState.copy(isLocked = locked))
    val car get() = FieldState.data(carState.copy(isLocked = locked))
    val seats get() = FieldState.data(seatsState.copy(isLocked = locked))
    val dateTime get() = FieldState.data(dateTimeState.copy(isLocked = locked))
    val price get() = FieldState.data(priceState.copy(isLocked = locked))
    val comment get() = FieldState.data(commentState.copy(isLocked = locked))
}

/** While the trip is being sent the screen keeps back to itself (and ignores it). */
fun handlesBack(state: SharedIntercityFormState) = state.submitState.isLoading()

private typealias Msg = SharedIntercityFormMessage
/** An effect: the named server call and its body. */
private typealias Call = Pair<String, JsonObject>
/**
 * One update step: the new state plus any news and server calls.
 */
private typealias Res = Next<SharedIntercityFormState, Call, SharedIntercityFormNews>

/**
 * The trip form of [routeId] (a new trip without one): "SharedIntercityForm" {id} loads the
 * currency, the driver's cars and the trip; "SaveSharedIntercityRoute" {id, from, to, carId, seats,
 * departureTime, seatPrice, comment} creates or updates it. The other arguments fill the form first.
 */
fun sharedIntercityFormStore(
    fragment: Fragment,
    routeId: Long?,
    pointFrom: Waypoint?,
    pointTo: Waypoint?,
    carId: Long?,
    seatsCount: Int?,
    departureTime: Long?,
    seatPrice: Double?,
    comment: String?,
): Store<SharedIntercityFormMessage, SharedIntercityFormState, SharedIntercityFormNews> {
    val context = fragment.requireContext().applicationContext
    // The state starts as loading with the arguments as values. carId is not stored here because
    // it can only be matched once the car list is loaded.
    val initial = SharedIntercityFormState(
        loadState = FieldState.loading(),
        routeState = RouteState(pointFrom, pointTo),
        seatsState = SeatsState(seatsCount),
        dateTimeState = DateTimeState(departureTime?.let(::calendarAt)),
        priceState = PriceState(seatPrice),
        commentState = CommentState(comment),
    )
    // The effect handler tells the save from the load by the call's name, so any call other than
    // SAVE is treated as the load.
    return TeaStore<Msg, SharedIntercityFormState, Call, SharedIntercityFormNews>(
        initial,
        update = { state, msg -> update(state, msg, routeId, carId) },
        effectHandler = { (name, body) ->
            val save = name == SAVE
            try {
                val answer = callServer(context, name, body)
                // The save's answer only supplies an optional message for Finish. The load's whole
                // JSON goes to loaded().
                if (save) SharedIntercityFormMessage.Saved(answer.get("message")?.asString) else SharedIntercityFormMessage.Loaded(answer)
            } catch (e: Exception) {
                SharedIntercityFormMessage.Failed(e, save)
            }
        },
        initialEffects = listOf("SharedIntercityForm" to JsonObject().apply { routeId?.let { addProperty("id", it) } }),
    )
}

private fun calendarAt(millis: Long): Calendar = Calendar.getInstance().apply { timeInMillis = millis }

/** [calendar] (or the next five minutes from now) with its minutes on the minute wheel's steps. */
private fun draftOf(calendar: Calendar?): Calendar = (calendar?.clone() as Calendar? ?: Calendar.getInstance().apply { add(Calendar.MINUTE, 5) })
    .apply { set(Calendar.MINUTE, get(Calendar.MINUTE) / 5 * 5); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }

/**
 * Changes a copy, so editing a draft never touches the committed calendar. For example, Jan 31
 * with MONTH set to February in a non-leap year keeps day 31, clamped to Feb 28.
 */
private fun Calendar.with(field: Int, value: Int): Calendar = (clone() as Calendar).apply {
    // The day goes to 1 before the month or year changes because Calendar is lenient. Setting
    // February on Jan 31 directly would roll over into March.
    if (field == Calendar.MONTH || field == Calendar.YEAR) {
        // the day stays, within the new month's days
        val day = get(Calendar.DAY_OF_MONTH)
        set(Calendar.DAY_OF_MONTH, 1)
        set(field, value)
        set(Calendar.DAY_OF_MONTH, minOf(day, getActualMaximum(Calendar.DAY_OF_MONTH)))
    } else {
        set(field, value)
    }
}

/**
 * A pure step from the current state and message. routeId and carId are fixed when the store is
 * created and are used only by submit and loaded.
 */
private fun update(state: SharedIntercityFormState, msg: Msg, routeId: Long?, carId: Long?): Res {
    val date = state.dateTimeState
    // Changes only the draft. With no draft present the change is dropped.
    fun draft(field: Int, value: Int) = Res(state.copy(dateTimeState = date.copy(draft = date.draft?.with(field, value))))
    return when (msg) {
        UserAction.BackClicked -> if (handlesBack(state)) Res(state) else Res(state, news = listOf(SharedIntercityFormNews.Close))
        UserAction.DepartureClicked -> Res(state, news = listOf(SharedIntercityFormNews.OpenAddressPicker(state.routeState.from, 0)))
        UserAction.ArrivalClicked -> Res(state, news = listOf(SharedIntercityFormNews.OpenAddressPicker(state.routeState.to, 1)))
        UserAction.SwapClicked -> Res(state.copy(routeState = state.routeState.copy(from = state.routeState.to, to = state.routeState.from)))
        is UserAction.WaypointPicked -> {
            val route = if (msg.position == 0) state.routeState.copy(from = msg.waypoint) else state.routeState.copy(to = msg.waypoint)
            // hasError is recomputed on every pick, so it clears once both ends are set.
            Res(state.copy(routeState = route.copy(hasError = route.from == null || route.to == null)))
        }
        // With no cars to choose from, the car editor opens instead of the picker.
        UserAction.CarClicked -> if (state.carState.cars.isEmpty()) {
            Res(state, news = listOf(SharedIntercityFormNews.OpenCarEditor))
        } else {
            Res(state.copy(carState = state.carState.copy(isDialogShown = true, draftCar = state.carState.car)))
        }
        is UserAction.CarSelected -> Res(state.copy(carState = state.carState.copy(draftCar = msg.car)))
        // Confirming with no car chosen keeps the current car and any error, while choosing one
        // clears the error. For example, after a submit has flagged the car, picking and
        // confirming one removes the message.
        UserAction.CarConfirmed -> state.carState.let { car ->
            Res(state.copy(carState = car.copy(car = car.draftCar ?: car.car, isDialogShown = false, errorRes = car.errorRes.takeIf { car.draftCar == null })))
        }
        UserAction.CarCancelled -> Res(state.copy(carState = state.carState.copy(isDialogShown = false)))
        // Each seats dialog starts from the committed count, which may be null.
        UserAction.SeatsClicked -> Res(state.copy(seatsState = state.seatsState.copy(isDialogShown = true, draftCount = state.seatsState.seats)))
        is UserAction.SeatsCountChanged -> Res(state.copy(seatsState = state.seatsState.copy(draftCount = msg.count.coerceIn(1, MAX_SEATS))))
        // Drafts are already clamped, so a count of 0 became 1 and 12 became 8. Confirming with no
        // draft at all stores DEFAULT_SEATS, which is 4.
        UserAction.SeatsConfirmed -> state.seatsState.let { Res(state.copy(seatsState = it.copy(seats = it.draftCount ?: DEFAULT_SEATS, isDialogShown = false))) }
        UserAction.SeatsCancelled -> Res(state.copy(seatsState = state.seatsState.copy(isDialogShown = false)))
        // The draft starts from the committed time. Without one, it is five minutes from now
        // rounded down to a five-minute step: at 14:58 that gives 15:03, stored as 15:00.
        UserAction.DateClicked -> Res(state.copy(dateTimeState = date.copy(draft = draftOf(date.calendar), isDateDialogShown = true)))
        is UserAction.DayChanged -> draft(Calendar.DAY_OF_MONTH, 1 + msg.index)
        is UserAction.MonthChanged -> draft(Calendar.MONTH, msg.index)
        is UserAction.YearChanged -> draft(Calendar.YEAR, (date.datePicker?.years?.min ?: 0) + msg.index)
        // The time dialog rebuilds the same shared draft, so changes left unconfirmed in the date
        // dialog are lost.
        UserAction.TimeClicked -> Res(state.copy(dateTimeState = date.copy(draft = draftOf(date.calendar), isTimeDialogShown = true)))
        is UserAction.HourChanged -> draft(Calendar.HOUR_OF_DAY, msg.index)
        is UserAction.MinuteChanged -> draft(Calendar.MINUTE, msg.index * 5)
        // Either confirm commits the whole draft, date and time together, and clears the time
        // error. Whether the time lies in the future is checked only on submit.
        UserAction.DateConfirmed, UserAction.TimeConfirmed ->
            Res(state.copy(dateTimeState = date.copy(calendar = date.draft ?: date.calendar, isDateDialogShown = false, isTimeDialogShown = false, errorRes = null)))
        UserAction.DateCancelled, UserAction.TimeCancelled -> Res(state.copy(dateTimeState = date.copy(isDateDialogShown = false, isTimeDialogShown = false)))
        UserAction.PriceClicked -> Res(state.copy(priceState = state.priceState.copy(isDialogShown = true, draftPrice = state.priceState.price)))
        is UserAction.SeatPriceChanged -> Res(state.copy(priceState = state.priceState.copy(draftPrice = msg.price)))
        // A null draft is committed as no price. The error is cleared, and only submit checks the
        // value.
        UserAction.PriceConfirmed -> state.priceState.let { Res(state.copy(priceState = it.copy(price = it.draftPrice, isDialogShown = false, errorRes = null))) }
        UserAction.PriceCancelled -> Res(state.copy(priceState = state.priceState.copy(isDialogShown = false)))
        is UserAction.CommentChanged -> Res(state.copy(commentState = state.commentState.copy(text = msg.text)))
        UserAction.SubmitClicked -> submit(state, routeId)
        // Resetting to initial shows the submit error once and leaves the fields unlocked.
        UserAction.SubmitErrorShown -> Res(state.copy(submitState = FieldState.initial()))
        is SharedIntercityFormMessage.Loaded -> Res(loaded(state, msg.answer, carId))
        is SharedIntercityFormMessage.Saved -> Res(state.copy(submitState = FieldState.data(Unit)), news = listOf(SharedIntercityFormNews.Finish(msg.message)))
        is SharedIntercityFormMessage.Failed -> if (msg.onSubmit) {
            // The error replaces the loading submitState that locked the fields, and the fields
            // keep their values.
            Res(state.copy(submitState = FieldState.error(msg.error)))
        } else {
            Res(state.copy(loadState = FieldState.error(msg.error)))
        }
    }
}

/** The loaded trip fills what the arguments left empty. */
private fun loaded(state: SharedIntercityFormState, answer: JsonObject, carId: Long?): SharedIntercityFormState {
    // Each car needs an id and a name, and this list replaces whatever cars the state held.
    val cars = answer.getAsJsonArray("cars").map { it.asJsonObject.let { c -> Car(c.get("id").asLong, c.get("name").asString) } }
    // A new trip has no route object, so every lookup below yields null and only the arguments
    // fill the form.
    val trip = answer.get("route")?.takeIf { it.isJsonObject }?.asJsonObject
    fun long(key: String) = trip?.get(key)?.takeIf { !it.isJsonNull }?.asLong
    // The carId argument takes precedence over the trip's. A car is kept only if its id is in the
    // loaded list, otherwise none is selected.
    val wantedCar = carId ?: long("carId")
    return state.copy(
        loadState = FieldState.data(Unit),
        currency = answer.get("currency")?.asString.orEmpty(),
        routeState = state.routeState.copy(
            from = state.routeState.from ?: trip?.getAsJsonObject("from")?.toWaypoint(),
            to = state.routeState.to ?: trip?.getAsJsonObject("to")?.toWaypoint(),
        ),
        carState = state.carState.copy(cars = cars, car = cars.firstOrNull { it.id == wantedCar }),
        seatsState = state.seatsState.copy(seats = state.seatsState.seats ?: long("seats")?.toInt()),
        dateTimeState = state.dateTimeState.copy(calendar = state.dateTimeState.calendar ?: long("departureTime")?.let(::calendarAt)),
        priceState = state.priceState.copy(price = state.priceState.price ?: trip?.get("seatPrice")?.takeIf { !it.isJsonNull }?.asDouble),
        commentState = state.commentState.copy(text = state.commentState.text ?: trip?.get("comment")?.takeIf { !it.isJsonNull }?.asString),
    )
}

/** Checks each field; a complete form is sent, else the fields in error say so. */
private fun submit(state: SharedIntercityFormState, routeId: Long?): Res {
    // A second submit while one is sending does nothing.
    if (handlesBack(state)) return Res(state)
    val route = state.routeState
    val departure = state.dateTimeState.calendar
    // Missing seats reopen the seats dialog instead of setting an error. The departure must be
    // later than the clock at the moment of submit. A null price counts as 0.0, so it gets the
    // price error just like a price of 0.
    val checked = state.copy(
        routeState = route.copy(hasError = route.from == null || route.to == null),
        carState = state.carState.copy(errorRes = R.string.shared_intercity_error_car.takeIf { state.carState.car == null }),
        seatsState = state.seatsState.copy(isDialogShown = state.seatsState.seats == null, draftCount = state.seatsState.seats),
        dateTimeState = state.dateTimeState.copy(
            errorRes = R.string.shared_intercity_error_time.takeIf { departure == null || departure.timeInMillis <= System.currentTimeMillis() },
        ),
        priceState = state.priceState.copy(errorRes = R.string.shared_intercity_error_price.takeIf { (state.priceState.price ?: 0.0) <= 0.0 }),
    )
    // Any failed check returns the marked state with no server call.
    if (checked.routeState.hasError || checked.carState.errorRes != null || checked.seatsState.isDialogShown ||
        checked.dateTimeState.errorRes != null || checked.priceState.errorRes != null
    ) {
        return Res(checked)
    }
    val body = JsonObject().apply {
        routeId?.let { addProperty("id", it) }
        // These !! cannot fail, because every such value was checked above.
        add("from", route.from!!.toJson())
        add("to", route.to!!.toJson())
        addProperty("carId", state.carState.car!!.id)
        addProperty("seats", state.seatsState.seats)
        addProperty("departureTime", departure!!.timeInMillis)
        addProperty("seatPrice", state.priceState.price)
        // A blank or missing comment is sent as JSON null. Without a routeId the body has no id.
        addProperty("comment", state.commentState.text?.takeIf { it.isNotBlank() })
    }
    // Setting submitState to loading locks every field until Saved or Failed arrives.
    return Res(checked.copy(submitState = FieldState.loading()), effects = listOf(SAVE to body))
}

/**
 * The effect handler compares call names with this value to tell the save from the load.
 */
private const val SAVE = "SaveSharedIntercityRoute"
private const val MAX_SEATS = 8
private const val DEFAULT_SEATS = 4
