package com.priravik.driver.network.command.base.request

import java.util.concurrent.TimeUnit

/** An amount of time, [value] in [unit]. */
class TimeValue(val value: Long, val unit: TimeUnit) {
    fun toMillis(): Long = unit.toMillis(value)
}
