package com.priravik.driver.feature.gasstations.map

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.priravik.driver.domain.model.gasstations.GasFilter
import com.priravik.driver.domain.model.gasstations.GasStation
import com.priravik.driver.network.RequestRunner

/** What the stations map shows after a load. */
sealed class StationsState {
    data class Loaded(val items: List<GasStation>) : StationsState()
    /** None sell the selected fuels. */
    object Empty : StationsState()
    /** None near at all. */
    object NoStations : StationsState()
}

/**
 * The stations near a point (the call GasStations {lat, lon, fuels}) and the fuel filters. A
 * filter tap or a reset reloads around the last point.
 */
class GasStationsViewModel(app: Application) : AndroidViewModel(app) {
    class Answer(val filters: List<GasFilter>?, val stations: List<GasStation>?)

    val filters: LiveData<List<GasFilter>> = MutableLiveData()
    val stationsState: LiveData<StationsState> = MutableLiveData()
    val message: LiveData<String> = MutableLiveData()
    val error: LiveData<String> = MutableLiveData()

    private var position: Pair<Double, Double>? = null
    private var selected = emptySet<String>()

    fun loadStations(position: Pair<Double, Double>) {
        this.position = position
        load()
    }

    /** A move of the map reloads around its new center; [reload] false only keeps the point. */
    fun onMapMoved(position: Pair<Double, Double>, reload: Boolean) {
        this.position = position
        if (reload) load()
    }

    fun selectFilter(code: String) {
        selected = if (code in selected) selected - code else selected + code
        load()
    }

    fun reset() {
        selected = emptySet()
        load()
    }

    private fun load() {
        val (lat, lon) = position ?: return
        val params = mapOf("lat" to lat.toString(), "lon" to lon.toString(), "fuels" to selected.joinToString(","))
        RequestRunner.run<Answer>(getApplication(), Answer::class.java, { RequestRunner.callNamed(it, "GasStations", params) }) { outcome ->
            val answer = outcome.data
            if (answer == null) {
                (error as MutableLiveData).value = outcome.result.message
                return@run
            }
            (filters as MutableLiveData).value = answer.filters.orEmpty().map { it.copy(isSelected = it.code in selected) }
            val stations = answer.stations.orEmpty()
            (stationsState as MutableLiveData).value = when {
                stations.isNotEmpty() -> StationsState.Loaded(stations)
                selected.isNotEmpty() -> StationsState.Empty
                else -> StationsState.NoStations
            }
        }
    }
}
