package dialog

import android.app.Activity
import android.content.Context
import java.lang.ref.WeakReference

/**
 * Follows which activity is in front, so that a dialog the order status panel asks for is shown
 * on that screen, and forgets it when it goes.
 */
class ShowDialogWrapperCallbacks private constructor() : ba0.ActivityCallbacks() {
    override fun onActivityResumed(activity: Activity) {
        front = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (front.get() === activity) front = WeakReference(null)
    }

    companion object {
        private var front = WeakReference<Activity>(null)

        /** The activity in front, if any. */
        val frontActivity: Activity? get() = front.get()

        @JvmStatic
        fun create(context: Context): ShowDialogWrapperCallbacks = ShowDialogWrapperCallbacks()
    }
}
