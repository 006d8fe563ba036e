package ql

import com.priravik.driver.domain.model.changecar.Automobile

typealias Car = Automobile

/** The driver's cars and the page where a car is added (null: none). */
data class CarsResult(val cars: List<Car> = emptyList(), val addCarUrl: String? = null)
