package com.priravik.driver.util

import java.math.BigDecimal
import java.math.RoundingMode

object XString {
    /** To one decimal place, without a trailing zero: 12.96 gives "13", 12.34 gives "12.3". */
    @JvmStatic
    fun roundDecimals(value: Double): String = BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
}
