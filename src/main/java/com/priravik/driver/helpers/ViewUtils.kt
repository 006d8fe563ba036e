package com.priravik.driver.helpers

import android.view.View

/** The keyboard helper under the package some screens import; see [com.priravik.driver.util.ViewUtils]. */
object ViewUtils {
    @JvmStatic
    fun showKeyboard(view: View) = com.priravik.driver.util.ViewUtils.showKeyboard(view)
}
