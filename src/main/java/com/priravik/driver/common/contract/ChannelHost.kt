package com.priravik.driver.common.contract

/** A screen with a message panel that can slide away; back first brings it back. */
interface ChannelHost {
    /** Brings a slid-away panel back; false when it was shown already. */
    fun isPanelExpanded(): Boolean
}
