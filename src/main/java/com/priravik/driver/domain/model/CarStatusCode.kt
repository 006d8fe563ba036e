package com.priravik.driver.domain.model

/**
 * Where a car stands towards an organization.
 */
enum class CarStatusCode {
    FREE_RIDE,
}
