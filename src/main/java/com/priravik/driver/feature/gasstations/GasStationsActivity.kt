package com.priravik.driver.feature.gasstations

import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import com.priravik.R
import com.priravik.driver.ui.activities.BaseActivity

/** The host of the gas stations flow: the stations map, then one station. */
class GasStationsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gas_stations)
        val host = supportFragmentManager.findFragmentById(R.id.gas_stations_host) as NavHostFragment
        host.navController.setGraph(R.navigation.gas_stations)
    }
}
