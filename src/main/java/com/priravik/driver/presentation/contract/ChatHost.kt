package com.priravik.driver.presentation.contract

/** Hosts one chat: opens a channel, goes back to the list ([resetChannel]); [handleBack] is true when Back was used for that. */
interface ChatHost {
    fun openChat(channelUid: String, channelName: String?, channelLimit: Int, allowLocationSend: Boolean)

    fun resetChannel()

    fun handleBack(): Boolean
}
