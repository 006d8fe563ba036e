/*
 * Lets an activity show over the lock screen, waking the display and keeping it on, and adds a
 * fragment into a container, optionally on the back stack.
 */
package com.priravik.driver.util

import android.app.Activity
import android.os.Build
import android.view.WindowManager
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

object ActivityHelper {
    /** A screen shown over the lock screen: it turns the screen on and keeps it on. */
    @JvmStatic
    fun prepare(activity: Activity) {
        // API 27 added these activity methods; older versions set the same behaviour through
        // window flags.
        if (Build.VERSION.SDK_INT >= 27) {
            activity.setShowWhenLocked(true)
            activity.setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    @JvmStatic
    fun addFragment(activity: FragmentActivity, @IdRes containerId: Int, fragment: Fragment, addToBackStack: Boolean, tag: String?) {
        val transaction = activity.supportFragmentManager.beginTransaction().add(containerId, fragment, tag)
        // The same tag names both the fragment and its back-stack entry, so Back removes the added
        // fragment.
        if (addToBackStack) transaction.addToBackStack(tag)
        transaction.commit()
    }
}
