package com.priravik.driver.core.listeners

import com.priravik.driver.app.RequestResult

/**
 * A part of the screen that follows the driver's state: each state update's result reaches it
 * ([onArgsUpdated], also named [onOrderArgsReceived]); [onOrderDismissed] when the order is gone.
 */
interface ContentSource {
    fun onArgsUpdated(args: RequestResult) {}

    fun onOrderArgsReceived(args: RequestResult) = onArgsUpdated(args)

    fun onOrderDismissed() {}
}

/** A screen whose toolbar can open a sheet, and drops the sheet's listener on request. */
interface SheetListener {
    fun clearSheetListener()
}
