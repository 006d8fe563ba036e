package com.priravik.driver.util

import android.app.Activity

object ActivityUtils {
    /** Closes the screen with RESULT_OK. */
    @JvmStatic
    fun close(activity: Activity) {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
