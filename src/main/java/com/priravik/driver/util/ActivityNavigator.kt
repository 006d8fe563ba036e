package com.priravik.driver.util

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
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

    /** Opens the gallery to pick an image; the image comes back to [activity] under request 218. */
    @JvmStatic
    fun openGallery(activity: Activity) =
        activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 218)

    /** Closes [activity] with RESULT_OK and [extra] in its result. */
    @JvmStatic
    fun finishWithSuccess(activity: Activity, extra: Pair<String, Parcelable>) = finishWith(activity, Activity.RESULT_OK, extra)

    /** Closes [activity] with RESULT_CANCELED and [extra] in its result. */
    @JvmStatic
    fun finishWithCancel(activity: Activity, extra: Pair<String, Parcelable>) = finishWith(activity, Activity.RESULT_CANCELED, extra)

    private fun finishWith(activity: Activity, code: Int, extra: Pair<String, Parcelable>) {
        activity.setResult(code, Intent().putExtra(extra.first, extra.second))
        activity.finish()
    }
}
