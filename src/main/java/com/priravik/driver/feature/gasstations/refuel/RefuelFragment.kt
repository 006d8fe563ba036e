package com.priravik.driver.feature.gasstations.refuel

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.priravik.R

/**
 * Where refuelling goes once started (action actionGasStationToRefuel of the gas stations graph):
 * the refuel request the server took; Close goes back to the stations.
 */
class RefuelFragment : Fragment(R.layout.fragment_refuel) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_refuel_request).text = getString(R.string.gas_refuel_started, requireArguments().getString("request"))
        view.findViewById<Button>(R.id.btn_refuel_close).setOnClickListener { findNavController().popBackStack(R.id.stationsMapFragment, false) }
    }
}
