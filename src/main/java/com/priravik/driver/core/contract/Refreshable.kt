package com.priravik.driver.core.contract

/** A screen whose messages a new push message about them makes it load again. */
interface Refreshable {
    fun refreshMessages()
}
