package com.priravik.driver.feature.gasstations.station

import android.os.Bundle
import androidx.navigation.NavDirections
import com.priravik.R
import com.priravik.driver.domain.model.gasstations.GasStation

/** The station screen's argument "station" (put by GasStationsMapFragmentDirections.openDetails). */
class GasStationFragmentArgs(val station: GasStation) {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = GasStationFragmentArgs(bundle.getSerializable("station") as? GasStation
            ?: throw IllegalArgumentException("Argument \"station\" is missing"))
    }
}

/** The station screen's way to the refuel screen (action actionGasStationToRefuel of the gas stations graph). */
object GasStationFragmentDirections {
    fun actionGasStationToRefuel(request: String, connectedViaWebSocket: Boolean): NavDirections = object : NavDirections {
        override fun getActionId() = R.id.actionGasStationToRefuel
        override fun getArguments() = Bundle().apply {
            putString("request", request)
            putBoolean("connectedViaWebSocket", connectedViaWebSocket)
        }
    }
}
