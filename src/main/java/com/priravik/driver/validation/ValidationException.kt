package com.priravik.driver.validation

/** What the driver entered is missing or wrong; [message] says what to fix, [type] which field. */
class ValidationException(message: String, val type: ValidationType) : Exception(message)

enum class ValidationType {
    LOGIN_FORMAT,
    SERVICE_FORMAT,
    SUM_FORMAT,
    PAYMENT_METHOD_FORMAT,
}
