package b60

import a60.DirectionModel
import androidx.fragment.app.Fragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.priravik.models.Position
import com.priravik.shared.feature.order_notifications.callServer
import com.priravik.tea.FieldState
import com.priravik.tea.Next
import com.priravik.tea.Store
import com.priravik.tea.TeaStore
import com.priravik.tea.isLoading
import yz.PlaceModel

/** The direction being made, and which of its times the picker is open for (null: none). */
data class CreateState(val result: FieldState<DirectionModel>, val timePickerTarget: Target?) {
    enum class Target { From, To }
}

sealed class ViewAction {
    sealed class Click : ViewAction() {
        object PlaceFromClick : Click()
        object PlaceToClick : Click()
        data class PlaceChosen(val place: PlaceModel) : Click()
        data class PlaceChosenOrNull(val place: PlaceModel?) : Click()
        data class DaySelected(val day: DirectionModel.Days.Day) : Click()
        object TimeFromClick : Click()
        object TimeToClick : Click()
        data class TimeSelected(val hour: Int, val minute: Int) : Click()
        object TimePickerDismissed : Click()
        object CreateClick : Click()
        object ErrorDismissed : Click()
    }

    class Created : ViewAction()
    class Failed(val error: Throwable) : ViewAction()
}

sealed class CreateNews {
    object Back : CreateNews()
    object PickFrom : CreateNews()
    object PickTo : CreateNews()
}

/**
 * Makes an intercity direction: where from (a place must be picked), where to (any place unless
 * picked), at least one weekday, and a time range that is not empty. Create sends it
 * ("CreateIntercityDirection" {fromId, toId, days, timeFrom, timeTo}) and goes back to the list.
 */
fun createStore(fragment: Fragment): Store<ViewAction, CreateState, CreateNews> {
    val context = fragment.requireContext().applicationContext
    val start = DirectionModel(PlaceModel(0, null, Position.empty()), null,
        DirectionModel.Days((1..7).map { DirectionModel.Days.Day(it, false) }, false), DirectionModel.Time("08:00", "20:00", false))
    return TeaStore<ViewAction, CreateState, DirectionModel, CreateNews>(
        CreateState(FieldState.data(start), null),
        update = { state, action ->
            val model = state.result.value ?: start
            fun edit(model: DirectionModel, target: CreateState.Target? = state.timePickerTarget) = Next<CreateState, DirectionModel, CreateNews>(CreateState(FieldState.data(model), target))
            when (action) {
                ViewAction.Click.PlaceFromClick -> Next(state, news = listOf(CreateNews.PickFrom))
                ViewAction.Click.PlaceToClick -> Next(state, news = listOf(CreateNews.PickTo))
                is ViewAction.Click.PlaceChosen -> edit(model.copy(fromPlace = action.place))
                is ViewAction.Click.PlaceChosenOrNull -> edit(model.copy(toPlace = action.place))
                is ViewAction.Click.DaySelected -> edit(model.copy(days = DirectionModel.Days(model.days.items.map {
                    if (it.dayNumber == action.day.dayNumber) it.copy(isChosen = !it.isChosen) else it
                }, false)))
                ViewAction.Click.TimeFromClick -> edit(model, CreateState.Target.From)
                ViewAction.Click.TimeToClick -> edit(model, CreateState.Target.To)
                is ViewAction.Click.TimeSelected -> {
                    val time = "%02d:%02d".format(action.hour, action.minute)
                    edit(model.copy(time = if (state.timePickerTarget == CreateState.Target.To) model.time.copy(finish = time, hasError = false)
                        else model.time.copy(start = time, hasError = false)), null)
                }
                ViewAction.Click.TimePickerDismissed -> edit(model, null)
                ViewAction.Click.CreateClick -> {
                    val checked = model.copy(days = model.days.copy(hasError = model.days.items.none { it.isChosen }),
                        time = model.time.copy(hasError = model.time.start == model.time.finish))
                    if (state.result.isLoading() || checked.days.hasError || checked.time.hasError) edit(if (state.result.isLoading()) model else checked)
                    else Next(CreateState(FieldState.loading(checked), null), listOf(checked))
                }
                ViewAction.Click.ErrorDismissed -> edit(model)
                is ViewAction.Created -> Next(CreateState(FieldState.data(model), null), news = listOf(CreateNews.Back))
                is ViewAction.Failed -> Next(CreateState(FieldState.error(action.error, model), null))
            }
        },
        effectHandler = { model ->
            try {
                callServer(context, "CreateIntercityDirection", JsonObject().apply {
                    addProperty("fromId", model.fromPlace.id)
                    addProperty("toId", model.toPlace?.id)
                    add("days", JsonArray().apply { model.days.items.filter { it.isChosen }.forEach { add(it.dayNumber) } })
                    addProperty("timeFrom", model.time.start)
                    addProperty("timeTo", model.time.finish)
                })
                ViewAction.Created()
            } catch (e: Exception) {
                ViewAction.Failed(e)
            }
        },
    )
}
