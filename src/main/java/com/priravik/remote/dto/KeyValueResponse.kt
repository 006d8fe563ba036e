package com.priravik.remote.dto

/** A named value the server lists: a survey is its title ([key]) and its page ([value]). */
data class KeyValueResponse(val key: String?, val value: String?)
