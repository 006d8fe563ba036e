package com.priravik.driver.presentation.contract

/** A tab of the main screen that reports its opening when the order tab is shown. */
interface TabFragment {
    fun trackOrderTabOpen()
}
