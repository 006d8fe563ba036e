package com.priravik.driver.presentation.contract

import com.priravik.driver.app.RequestResult

/** A tab that loads its content once its host has the driver's data. */
interface ContentSource {
    fun onDataReady(status: RequestResult)
}
