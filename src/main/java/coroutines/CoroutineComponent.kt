package coroutines

import android.content.Context
import di.component
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The scope that lives as long as the application. */
class CoroutineComponent {
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
}

fun coroutineComponent(context: Context): CoroutineComponent =
    component(context, CoroutineComponent::class.java) { CoroutineComponent() }
