package com.priravik.driver.ui.interfaces

import com.priravik.driver.push.PushMessage

/** What a list screen's toolbar and rows ask of the screen. */
interface ToolbarCallbacks {
    fun refresh()

    /** The selection changed: the toolbar shows its count and actions. */
    fun updateToolbarState()

    /** The driver opened an unread message at [position]. */
    fun markAsRead(pushMessage: PushMessage?, position: Int)
}
