/*
 * Drives a shift list screen: shifts reloads from the interactor whenever refreshTrigger fires,
 * and each emitted list updates the loading, empty-message and retry flags. Item taps are routed
 * by action into one-shot buy or swap events, and their confirmations run the interactor call with
 * busy set. Errors go to onError, which shows an in-place load error only while no shifts are on
 * screen.
 */
package com.quararo.buy_shift

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.switchMap

import base.BaseViewModel

import domain.ShiftInteractor

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onEach

import livedata.SingleLiveEvent

import model.Shift

import resources.Strings

class ShiftListViewModel(private val interactor: ShiftInteractor) : BaseViewModel() {
    private val loadingFlag = MutableLiveData(true)
    val loading: LiveData<Boolean> = loadingFlag

    private val emptyMessageValue = MutableLiveData(Strings.shiftsEmpty)
    val emptyMessage: LiveData<Int> = emptyMessageValue

    private val retryVisibleFlag = MutableLiveData(false)
    val retryVisible: LiveData<Boolean> = retryVisibleFlag

    private val retryEnabledFlag = MutableLiveData(false)
    val retryEnabled: LiveData<Boolean> = retryEnabledFlag

    private val hasShiftsFlag = MutableLiveData(false)
    val hasShifts: LiveData<Boolean> = hasShiftsFlag

    private val busyFlag = MutableLiveData(false)
    val busy: LiveData<Boolean> = busyFlag

    private val buyRequestEvents = SingleLiveEvent<Shift>()
    val buyRequests: LiveData<Shift> = buyRequestEvents

    private val swapRequestEvents = SingleLiveEvent<Shift>()
    val swapRequests: LiveData<Shift> = swapRequestEvents

    /**
     * busy stays true if activateShift does not return; onError is the other place that clears it.
     */
    fun confirmActivateShift(item: Shift) {
        execute {
            busyFlag.setValue(true)
            interactor.activateShift(item)
            busyFlag.setValue(false)
        }
    }

    fun confirmBuyShift(item: Shift) {
        execute {
            busyFlag.setValue(true)
            interactor.buyShift(item)
            busyFlag.setValue(false)
        }
    }

    /**
     * Only Buy and Activate items raise an event, and Activate goes to swapRequests; None items
     * are ignored.
     */
    fun routeItem(item: Shift) {
        when (item.action) {
            Shift.Action.Buy -> buyRequestEvents.setValue(item)
            Shift.Action.Activate -> swapRequestEvents.setValue(item)
            Shift.Action.None -> Unit
        }
    }

    /**
     * Puts the screen back to loading with retry hidden and disabled, then re-emits on
     * refreshTrigger so switchMap drops the old flow and subscribes to observeShifts again.
     */
    fun refresh() {
        loadingFlag.setValue(true)
        retryVisibleFlag.setValue(false)
        retryEnabledFlag.setValue(false)
        refreshTrigger.setValue(Unit)
    }

    /**
     * Must be declared before shifts because initializers run in order; its initial Unit makes the
     * first observer of shifts start a load.
     */
    private val refreshTrigger = MutableLiveData(Unit)
    val shifts: LiveData<List<Shift>> = refreshTrigger.switchMap {
        interactor.observeShifts().onEach { list ->
            loadingFlag.setValue(false)
            // An empty list resets the message and shows retry but leaves retryEnabled as the last
            // refresh or error set it.
            if (list.isNotEmpty()) {
                hasShiftsFlag.setValue(true)
                retryVisibleFlag.setValue(false)
            } else {
                hasShiftsFlag.setValue(false)
                emptyMessageValue.setValue(Strings.shiftsEmpty)
                retryVisibleFlag.setValue(true)
            }
        }.catch { e ->
            (e as? Exception)?.let { onError(it) }
        }.asLiveData()
    }

    /**
     * With nothing on screen the error replaces the empty message and enables retry; once shifts
     * have been shown, it goes to the base handling and the list stays.
     */
    override fun onError(e: Exception) {
        busyFlag.setValue(false)
        loadingFlag.setValue(false)

        if (hasNoShifts()) {
            emptyMessageValue.setValue(Strings.shiftsLoadError)
            retryVisibleFlag.setValue(true)
            retryEnabledFlag.setValue(true)
        } else {
            super.onError(e)
        }
    }

    /**
     * True when hasShifts is false or still null.
     */
    private fun hasNoShifts() = hasShiftsFlag.value != true
}
