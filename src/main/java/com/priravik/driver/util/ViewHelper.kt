package com.priravik.driver.util

import android.view.View

/** The view helpers ([com.priravik.driver.app.ViewHelper]) under this package's name. */
object ViewHelper {
    @JvmStatic
    fun show(view: View?) = com.priravik.driver.app.ViewHelper.show(view)
}
