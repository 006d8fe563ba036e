/*
 * Runs a one-shot action on the next activity creation, using Application lifecycle callbacks that
 * remove themselves on first use.
 */
package lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

typealias ActivityLifecycleCallbacksAdapter = ba0.ActivityCallbacks

object ActivityCallbacks {
    /** Runs [action] once, when the first activity after this call is created. */
    @JvmStatic
    fun doOnActivityCreated(context: Context, action: (Activity, Bundle?) -> Any?) {
        // If the application context is not an Application, nothing is registered and the action
        // never runs.
        val app = context.applicationContext as? Application ?: return
        app.registerActivityLifecycleCallbacks(object : ba0.ActivityCallbacks() {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Unregistering first keeps the action from firing again, even if it creates
                // another activity.
                app.unregisterActivityLifecycleCallbacks(this)
                action(activity, savedInstanceState)
            }
        })
    }
}
