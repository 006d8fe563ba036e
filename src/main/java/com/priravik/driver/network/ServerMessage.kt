package com.priravik.driver.network

/** A server answer that is only a message for the driver. */
class ServerMessage(val message: String? = null)
