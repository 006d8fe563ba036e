package com.priravik.driver.domain.model

/**
 * The driver's INN (taxpayer number) as the server gives it: the screen's title and status line,
 * the number ("" when none is set), texts above and below (may hold "#nalog#", the My Tax link),
 * whether it may be changed, and its length (-1: any).
 */
class InnInfo(
    val title: String? = null,
    val status: String? = null,
    val number: String = "",
    val info: String? = null,
    val description: String? = null,
    val changeAllowed: Boolean = false,
    val limit: Int = -1,
)
