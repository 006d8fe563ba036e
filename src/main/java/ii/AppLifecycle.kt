package ii

import android.app.Activity
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import lifecycle.ActivityLifecycleCallbacksAdapter

/** Hooks on the activities' and the whole process's lifecycle. */
object AppLifecycle {
    fun doOnActivityResumed(context: Context, action: (Activity) -> Unit) = register(context, object : ActivityLifecycleCallbacksAdapter() {
        override fun onActivityResumed(activity: Activity) = action(activity)
    })

    fun doOnActivityPaused(context: Context, action: (Activity) -> Unit) = register(context, object : ActivityLifecycleCallbacksAdapter() {
        override fun onActivityPaused(activity: Activity) = action(activity)
    })

    private fun register(context: Context, callbacks: ActivityLifecycleCallbacksAdapter) =
        (context.applicationContext as android.app.Application).registerActivityLifecycleCallbacks(callbacks)

    /** The process came to the foreground (its first activity resumed). */
    fun doOnProcessResumed(action: () -> Unit) = ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) = action()
    })

    /** The process went to the background (its last activity stopped). */
    fun doOnProcessStopped(action: () -> Unit) = ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onStop(owner: LifecycleOwner) = action()
    })
}
