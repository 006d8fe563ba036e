package com.priravik.driver.domain.model

/**
 * Where a car stands towards an organization: free to join, joined and waiting (IN_WORK), or
 * working for it (ACTIVE).
 */
enum class CarStatusCode {
    FREE_RIDE,
    IN_WORK,
    ACTIVE,
}
