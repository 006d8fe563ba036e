package di

import android.content.Context
import java.util.WeakHashMap

/** Implemented by a context (the Application) that hands out dependencies by their type. */
interface DependenciesProvider {
    val dependencies: Map<Class<*>, () -> Any>
}

private val components = WeakHashMap<Context, MutableMap<Class<*>, Any>>()

/** One instance of each component per application, made on first use. */
@Suppress("UNCHECKED_CAST")
fun <T : Any> component(context: Context, type: Class<T>, create: (Context) -> T): T {
    val app = context.applicationContext
    return synchronized(components) {
        components.getOrPut(app) { HashMap() }.getOrPut(type) { create(app) } as T
    }
}
