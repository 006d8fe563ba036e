package com.priravik.driver.presentation.contract

/** Hosts the chat channel list: hears the channel picked, names the open one (null: none). */
interface ChannelHost {
    fun onChannelSelected(channelUid: String)

    fun getChannelName(): String?
}
