package com.priravik.driver.feature.pushmessages.ignore

import com.priravik.driver.feature.pushmessages.MessageIgnoreRule

/** The notification list is open: the messages it lists are held back. */
object NotificationsListIgnore : MessageIgnoreRule
