package com.priravik.driver.presentation.listeners

import com.priravik.driver.app.RequestResult

/** A screen that follows the driver's state: told when it changes (online, offline). */
interface ContentSource {
    fun onDriverStateChanged(requestResult: RequestResult)
}
