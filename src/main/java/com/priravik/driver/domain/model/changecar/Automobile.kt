package com.priravik.driver.domain.model.changecar

/** One of the driver's cars: its id, its name (model and plate) and whether it is the active one (selected 1). */
data class Automobile(val id: String = "", val name: String = "", val selected: Int = 0) {
    val isSelected: Boolean get() = selected == 1
}
