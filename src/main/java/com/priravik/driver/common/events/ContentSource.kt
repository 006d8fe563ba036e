package com.priravik.driver.common.events

import com.priravik.driver.app.RequestResult

/** A screen that follows the app's current order: each state update tells it ([onCurrentOrderChanged]). */
interface ContentSource {
    fun onCurrentOrderChanged(args: RequestResult)
}
