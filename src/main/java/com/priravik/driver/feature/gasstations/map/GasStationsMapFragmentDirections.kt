package com.priravik.driver.feature.gasstations.map

import android.os.Bundle
import androidx.navigation.NavDirections
import com.priravik.R
import com.priravik.driver.domain.model.gasstations.GasStation

/** The stations map's way to one station (action openDetails of the gas stations graph). */
object GasStationsMapFragmentDirections {
    fun openDetails(station: GasStation): NavDirections = object : NavDirections {
        override fun getActionId() = R.id.openDetails
        override fun getArguments() = Bundle().apply { putSerializable("station", station) }
    }
}
