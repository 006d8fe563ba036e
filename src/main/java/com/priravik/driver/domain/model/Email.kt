package com.priravik.driver.domain.model

import android.util.Patterns

/** An e-mail address as the driver typed it. */
data class Email(val value: String = "") {
    val address: String get() = value

    val isValid: Boolean get() = Patterns.EMAIL_ADDRESS.matcher(value).matches()

    fun isCorrect(): Boolean = isValid

    override fun toString() = value
}
