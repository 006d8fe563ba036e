package com.priravik.driver.exceptions

/** The order card was opened without a usable order id. */
class InvalidOrderException : IllegalArgumentException("No order id")

/** A fragment was created without the arguments it needs. */
class ArgumentsMissingException : IllegalStateException("Fragment arguments are missing")
