package com.priravik.driver.feature.gasstations.station

import android.app.Application
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.priravik.R
import com.priravik.driver.app.AppState
import com.priravik.driver.domain.model.gasstations.FuelType
import com.priravik.driver.domain.model.gasstations.GasPump
import com.priravik.driver.domain.model.gasstations.InputError
import com.priravik.driver.domain.model.gasstations.StartRefuelWarning
import com.priravik.driver.network.RequestRunner
import pk.SingleLiveEvent
import java.util.Locale

/**
 * One station (the call GasStation {uid}: its pumps with their fuels and prices, the driver's fuel
 * card balance, the fewest litres it fills). The driver picks a pump, then a fuel, and enters the
 * sum or the litres (each gives the other at the fuel's price); a sum above the balance or too few
 * litres is an input error. Refuelling starts with the call StartRefuel; the driver confirms first
 * when his position is unknown or far from the station.
 */
class GasStationViewModel(app: Application) : AndroidViewModel(app) {
    class Answer(val pumps: List<GasPump>?, val balance: Double, val minLiters: Double)
    class Started(val request: String?, val webSocket: Boolean, val balance: Double)

    val gasPumps: LiveData<List<GasPump>> = MutableLiveData()
    val fuelTypes: LiveData<List<FuelType>> = MutableLiveData()
    val virtualCardBalance: LiveData<String> = MutableLiveData()
    val sumText: LiveData<String> = MutableLiveData()
    val litersText: LiveData<String> = MutableLiveData()
    val buttonEnabled: LiveData<Boolean> = MutableLiveData(false)
    val inputError: LiveData<InputError?> = MutableLiveData()
    val error: LiveData<String?> = SingleLiveEvent()
    val refuelStarted: LiveData<Pair<String, Boolean>> = SingleLiveEvent()
    val toastMessage: LiveData<String> = SingleLiveEvent()
    val requestInProgress: LiveData<Boolean> = MutableLiveData(false)
    val progress: LiveData<Boolean> = MutableLiveData()
    val warning: LiveData<StartRefuelWarning> = SingleLiveEvent()

    private var stationUid: String? = null
    private var balance = 0.0
    private var minLiters = 0.0
    private var pumps = emptyList<GasPump>()
    private var pump: GasPump? = null
    private var fuel: FuelType? = null
    private var sum: Double? = null
    private var liters: Double? = null
    private var litersEntered = false

    fun loadStation(uid: String) {
        stationUid = uid
        set(progress, true)
        RequestRunner.run<Answer>(getApplication(), Answer::class.java, { RequestRunner.callNamed(it, "GasStation", mapOf("uid" to uid)) }) { outcome ->
            set(progress, false)
            val answer = outcome.data ?: return@run set(error, outcome.result.message)
            pumps = answer.pumps.orEmpty()
            minLiters = answer.minLiters
            showBalance(answer.balance)
            showPumps()
        }
    }

    /** A new pump drops the fuel and the amounts chosen for the last one. */
    fun selectGasPump(uid: String) {
        pump = pumps.find { it.uid == uid }
        fuel = null
        sum = null
        liters = null
        set(sumText, "")
        set(litersText, "")
        showPumps()
    }

    fun selectFuelType(code: String) {
        fuel = pump?.fuels?.find { it.code == code } ?: return
        showFuels()
        // The price changed: the amount entered last keeps its value, the other follows.
        if (litersEntered) liters?.let { setLiters(it) } else sum?.let { setSum(it) }
    }

    fun setSum(value: Double?) {
        sum = value
        litersEntered = false
        liters = value?.let { v -> fuel?.let { v / it.price } }
        set(litersText, liters?.let(::amount).orEmpty())
        check()
    }

    fun setLiters(value: Double?) {
        liters = value
        litersEntered = true
        sum = value?.let { v -> fuel?.let { v * it.price } }
        set(sumText, sum?.let(::amount).orEmpty())
        check()
    }

    /** Starts at once when the driver is at the station; else he confirms the warning first. */
    fun startRefueling(latitude: Double, longitude: Double) {
        if (check() != null || fuel == null || (sum ?: 0.0) <= 0) {
            set(toastMessage, getApplication<Application>().getString(R.string.gas_station_choose_amount))
            return
        }
        val here = AppState.lastLocation
        val distance = FloatArray(1)
        here?.let { Location.distanceBetween(it.latitude, it.longitude, latitude, longitude, distance) }
        when {
            here == null -> set(warning, StartRefuelWarning.Default)
            distance[0] > MAX_DISTANCE_M -> set(warning, StartRefuelWarning.Distance)
            else -> startRefuel(stationUid ?: return)
        }
    }

    fun startRefuel(uid: String) {
        val params = mapOf("station" to uid, "pump" to pump?.uid, "fuel" to fuel?.code, "sum" to sum?.let(::amount))
        setInProgress(true)
        RequestRunner.run<Started>(getApplication(), Started::class.java, { RequestRunner.callNamed(it, "StartRefuel", params) }) { outcome ->
            setInProgress(false)
            val started = outcome.data
            val request = started?.request ?: return@run set(error, outcome.result.message)
            showBalance(started.balance)
            set(refuelStarted, request to started.webSocket)
        }
    }

    private fun showPumps() {
        pump = pumps.find { it.uid == pump?.uid }
        set(gasPumps, pumps.map { it.copy(isSelected = it.uid == pump?.uid) })
        showFuels()
    }

    private fun showFuels() {
        val fuels = pump?.fuels.orEmpty()
        fuel = fuels.find { it.code == fuel?.code }
        set(fuelTypes, fuels.map { it.copy(isSelected = it.code == fuel?.code) })
        check()
    }

    private fun showBalance(value: Double) {
        balance = value
        set(virtualCardBalance, getApplication<Application>().getString(R.string.gas_station_balance, amount(value), AppState.currencySymbol()).trim())
    }

    /** Shows the input error, if any, and whether refuelling can start. */
    private fun check(): InputError? {
        val error = when {
            (sum ?: 0.0) > balance -> InputError.Money
            liters != null && liters!! < minLiters -> InputError.Liters
            else -> null
        }
        set(inputError, error)
        set(buttonEnabled, error == null && fuel != null && (sum ?: 0.0) > 0 && requestInProgress.value != true)
        return error
    }

    private fun setInProgress(inProgress: Boolean) {
        set(requestInProgress, inProgress)
        check()
    }

    private fun amount(value: Double) = String.format(Locale.US, "%.2f", value)

    private fun <T> set(data: LiveData<T>, value: T) {
        (data as MutableLiveData<T>).value = value
    }

    companion object {
        /** Farther than this from the station the driver confirms that he is there. */
        const val MAX_DISTANCE_M = 300f
    }
}
