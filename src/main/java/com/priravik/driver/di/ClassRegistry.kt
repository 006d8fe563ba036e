package com.priravik.driver.di

import android.content.Context
import com.priravik.driver.domain.repository.OrderStore
import com.priravik.driver.network.command.GroupsCommand

/**
 * Hands out the app's shared workers by their type, bound to the application context that
 * [init] gives at start. [get] is lazy: the object is made on the first getValue(), so a screen
 * can ask for it in a field initializer, before it is attached; each get() has its own object.
 */
object ClassRegistry {
    lateinit var context: Context
        private set

    private val factories: Map<Class<*>, (Context) -> Any> = mapOf(
        GroupsCommand::class.java to ::GroupsCommand,
        OrderStore::class.java to ::OrderStore,
    )

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    @JvmStatic
    fun <T : Any> get(type: Class<T>): Lazy<T> = lazy { create(type) }

    private fun <T : Any> create(type: Class<T>): T {
        val factory = checkNotNull(factories[type]) { "No factory for ${type.name}" }
        return type.cast(factory(context))
    }
}
