package com.priravik.driver.util

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** Puts fragments into a screen's container. */
object ActivityNavigator {
    /** Shows [fragment] in [containerId] in place of what is there, under [tag]; with [addToBackStack] Back brings the old one back. */
    @JvmStatic
    @JvmOverloads
    fun replaceFragment(activity: FragmentActivity, @IdRes containerId: Int, fragment: Fragment, addToBackStack: Boolean = false, tag: String? = null) {
        val transaction = activity.supportFragmentManager.beginTransaction().replace(containerId, fragment, tag)
        if (addToBackStack) transaction.addToBackStack(tag)
        transaction.commitAllowingStateLoss()
    }

    @JvmStatic
    @JvmOverloads
    fun showFragment(activity: FragmentActivity, @IdRes containerId: Int, fragment: Fragment, addToBackStack: Boolean = false, tag: String? = null) =
        replaceFragment(activity, containerId, fragment, addToBackStack, tag)
}
