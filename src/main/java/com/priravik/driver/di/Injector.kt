package com.priravik.driver.di

/** The app's shared workers by type ([ClassRegistry]) under the name some screens use. */
object Injector {
    @JvmStatic
    fun <T : Any> inject(type: Class<T>): Lazy<T> = ClassRegistry.get(type)
}
