package com.quararo.profile.changecar

/** A row of the car list: a car, or the "add a car" entry. */
sealed class CarItem {
    data class Car(val car: ql.Car) : CarItem()

    object AddCar : CarItem()
}
