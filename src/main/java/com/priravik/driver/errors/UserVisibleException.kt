package com.priravik.driver.errors

/** A refusal whose text is meant for the driver; [isAsHtml]: the text is HTML. */
class UserVisibleException(message: String, val isAsHtml: Boolean = false) : Exception(message)

/** True when [error] carries a plain text to show. */
fun isDisplayableError(error: Exception) = error is UserVisibleException && !error.isAsHtml && !error.message.isNullOrEmpty()
