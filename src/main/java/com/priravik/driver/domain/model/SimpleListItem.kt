package com.priravik.driver.domain.model

/** The list item under its other name; the class lives in remote.dto. */
typealias SimpleListItem = com.priravik.remote.dto.SimpleListItem
