package com.priravik.driver.push

/** A push message the dispatch server sent the driver, kept on the device; [isRead] once confirmed. */
data class PushMessage(val id: String, val title: String?, val text: String?, val date: String?, var isRead: Boolean = false)
