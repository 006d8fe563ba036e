package com.priravik.driver.presentation.contract

/** A tab whose data the main screen can ask to load again. */
interface Refreshable {
    fun refreshData()
}
