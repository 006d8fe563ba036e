/*
 * Loads the survey list from channelsApi as soon as the view model is built, and publishes it with
 * a loading flag through read-only LiveData. refresh starts another load only when none is marked
 * as running.
 */
package com.quararo.surveys

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import api.ChannelsApi
import base.BaseViewModel
import com.priravik.remote.dto.KeyValueResponse

class SurveyListViewModel(private val channelsApi: ChannelsApi): BaseViewModel() {

    private val loadingState = MutableLiveData(false)
    val loading: LiveData<Boolean> get() = loadingState

    private val surveysState = MutableLiveData<List<KeyValueResponse>>(emptyList())
    val surveys: LiveData<List<KeyValueResponse>> get() = surveysState

    init {
        loadSurveys()
    }

    private fun loadSurveys() {
        launchSafely {
            loadingState.setValue(true)
            surveysState.setValue(channelsApi.getSurveys())
            loadingState.setValue(false)
        }
    }

    fun refresh() {
        // Skips the call while a load is in flight, so two loads never overlap.
        if (loadingState.value == true) return

        loadSurveys()
    }

    override fun onError(e: Exception) {
        super.onError(e)
        // refresh ignores calls while this flag is true, so leaving it set would block every later
        // reload.
        loadingState.setValue(false)
    }
}
