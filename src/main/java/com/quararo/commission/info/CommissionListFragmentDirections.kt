package com.quararo.commission.info

import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import commission.R
import navigation.Directions

/**
 * The list's routes in the commission graph (CommissionActivity), as Safe Args would make them:
 * the auto tariff is the driver's own commission on the info screen, the tariffs are this list
 * with every tariff's commission, the calculator is for the car and tariff.
 */
object CommissionListFragmentDirections {
    fun toAutoTariff(): NavDirections = ActionOnlyNavDirections(R.id.commission_info)

    fun toTariffs(): NavDirections = Directions(R.id.commission_list, bundleOf("tariffs" to true))

    fun toCalculator(autoId: String, autoName: String, tariffId: String, tariffTitle: String): NavDirections = Directions(
        R.id.commission_calculator,
        bundleOf("autoId" to autoId, "autoName" to autoName, "tariffId" to tariffId, "tariffTitle" to tariffTitle),
    )
}
