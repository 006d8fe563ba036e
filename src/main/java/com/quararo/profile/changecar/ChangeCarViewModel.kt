/*
 * Drives a car-picker screen. It loads the user's cars through the interactor, turns them into
 * list items with an optional trailing add-car entry, and lets the user select, remove or save a
 * car, reporting each step to analytics. carsData holds the list the UI shows, including unsaved
 * selection changes, while carsResult keeps the last loaded snapshot. onShownScreen has to run
 * first, because the add, select and save actions silently do nothing until data has loaded.
 */
package com.quararo.profile.changecar

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map

import eventmodel.AppEvent

import k5.AnalyticsTracker

import events.AppEventPublisher as AppEventSender

import l5.ChangeCarInteractor

import pk.SingleLiveEvent
import pk.combine

import ql.Car
import ql.CarsResult

import xg.BaseViewModel

internal class ChangeCarViewModel(
    changeCarInteractor: ChangeCarInteractor,
    private val analytics: AnalyticsTracker,
    private val appEvent: AppEventSender,
) : BaseViewModel() {

    private val interactor = changeCarInteractor

    private val isLoading = MutableLiveData(false)
    val loadingLiveData: LiveData<Boolean> = isLoading
    private val carsData = MutableLiveData<CarsResult>()
    private var carsResult: CarsResult? = null
    /**
     * Each car becomes a CarItem.Car, and AddCar is appended only when addCarUrl is non-null and
     * non-blank. For example, two cars plus a URL give three items.
     */
    val carItems: LiveData<List<CarItem>> = carsData.map {
        val list: MutableList<CarItem> = it.cars.map(CarItem::Car).toMutableList()
        it.addCarUrl?.takeUnless(String::isBlank)?.let { list += CarItem.AddCar }
        list
    }

    /**
     * Enabled only when more than one item exists and loading is not true. For example, one car
     * plus AddCar gives size 2, which enables the actions while not loading.
     */
    val actionsEnabled: LiveData<Boolean> = carItems
        .map { it.size <= 1 }
        .combine(loadingLiveData) { notOne, loading -> loading != true && notOne != true }

    private val addCarEvent = SingleLiveEvent<String>()
    val addCarTarget: LiveData<String> = addCarEvent
    private val carSelectionEvent = SingleLiveEvent<Car>()
    val carSelection: LiveData<Car> = carSelectionEvent
    private val removeMessageEvent = SingleLiveEvent<String>()
    val removeMessage: LiveData<String> = removeMessageEvent
    private val finishEvent = SingleLiveEvent<Unit>()
    val finish: LiveData<Unit> = finishEvent

    private suspend fun loadCarsInfo() {
        isLoading.value = true
        val carsResult = interactor.loadCars()
        carsData.value = carsResult

        analytics.carsLoaded(carsResult.cars.size, carsResult.cars.firstOrNull { it.isSelected }?.id)
        // Skipped on the first load. Local selections never touch carsResult, so a difference
        // shows up only after a reload.
        if (this.carsResult != null && this.carsResult != carsResult) {
            // Car selection or cars list changed - track the new car selection
            analytics.carSelectionChanged(carsResult.cars.size, carsResult.cars.firstOrNull { it.isSelected }?.id)
        }
        this.carsResult = carsResult

        isLoading.value = false
    }

    fun onAddClicked() {
        launch {
            carsResult?.addCarUrl?.let {
                analytics.addCarClicked()
                addCarEvent.value = it
            }
        }
    }

    /**
     * Without confirmation, this only emits the car on carSelection and removes nothing.
     */
    fun onRemoveCarClicked(car: Car, confirmed: Boolean = false) {
        launch {
            // Counts come from the last loaded snapshot, or 0 if none. A successful removal from 3
            // cars reports 2.
            val carCount = carsResult?.cars?.size ?: 0
            analytics.carRemoveClicked(carCount, car.id)
            if (confirmed) {
                isLoading.value = true
                val removeResult = interactor.removeCar(car)
                if (removeResult.isSuccess) {
                    analytics.carRemoved(carCount - 1, car.id)
                    removeMessageEvent.value = removeResult.message
                }
                // Reloads whether or not removal succeeded, and this also clears the loading flag.
                loadCarsInfo()
            } else {
                carSelectionEvent.value = car
            }
        }
    }

    fun onSaveClicked() {
        launch {
            // Reads carsData rather than carsResult, so a selection made locally is what gets
            // saved. Loading is not reset because the screen finishes.
            val car = carsData.value?.cars?.firstOrNull(Car::isSelected) ?: return@launch
            isLoading.value = true
            val result = interactor.saveCar(car)
            analytics.saveClicked()
            appEvent.send(AppEvent.Message(result.message))
            finishEvent.value = Unit
        }
    }

    fun onSelectCarClicked(car: Car) {
        launch {
            val result = carsData.value ?: return@launch
            // Marks exactly the matching id with selected = 1 and all others with 0.
            carsData.value = result.copy(cars = result.cars.map {
                if (it.id == car.id) it.copy(selected = 1) else it.copy(selected = 0)
            })
        }
    }

    fun onShownScreen() {
        launch {
            loadCarsInfo()
        }
    }

    /**
     * Clears the loading flag that the launched flows only reset on their normal path.
     */
    override fun onError(e: Exception) {
        super.onError(e)
        isLoading.value = false
    }
}
