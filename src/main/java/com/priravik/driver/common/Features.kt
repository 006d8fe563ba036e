package com.priravik.driver.common

/** A switchable part of the app. */
interface Feature {
    fun isEnabled(): Boolean
}

/** The app's features by their class, one instance each. */
object Features {
    private val features = HashMap<Class<*>, Feature>()

    @JvmStatic
    @Synchronized
    fun <T : Feature> get(type: Class<T>): T = type.cast(features.getOrPut(type) { type.getDeclaredConstructor().newInstance() })
}
