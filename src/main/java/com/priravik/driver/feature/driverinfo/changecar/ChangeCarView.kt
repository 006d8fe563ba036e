package com.priravik.driver.feature.driverinfo.changecar

import com.priravik.driver.domain.model.changecar.Automobile

/** The car screen as its presenter sees it. */
interface ChangeCarView {
    fun showCars(info: List<Automobile>)

    fun showAddCarLink(addCarUrl: String)

    /** Asks whether [car] is to be removed. */
    fun confirmRemoveCar(car: Automobile)

    fun showLoading()

    fun hideLoading()

    fun showMessage(message: String)

    fun showErrorAndFinish(message: String)

    fun showLoadError(e: Exception)
}
