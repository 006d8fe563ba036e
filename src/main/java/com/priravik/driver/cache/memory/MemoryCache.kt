package com.priravik.driver.cache.memory

import java.util.concurrent.ConcurrentHashMap

/** A cached value, or none: [getValue] is null and [isInstanceOf] false then. */
class CacheEntry(private val value: Any?) {
    fun getValue(): Any? = value

    fun isInstanceOf(type: Class<*>): Boolean = type.isInstance(value)
}

/** Data of the running app kept in memory by key ("CURRENT_ORDER", "ROUTE_OF_ORDER", "ROUTE_TO_CLIENT"). */
class MemoryCache private constructor() {
    private val values = ConcurrentHashMap<String, Any>()

    fun get(key: String): CacheEntry = CacheEntry(values[key])

    fun put(key: String, value: Any?) {
        if (value == null) values.remove(key) else values[key] = value
    }

    fun remove(key: String) {
        values.remove(key)
    }

    companion object {
        private val instance = MemoryCache()

        @JvmStatic
        fun getInstance(): MemoryCache = instance
    }
}
