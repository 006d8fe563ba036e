package com.priravik.driver.ui.activities

import android.view.WindowManager

/** A screen that ignores touches while it is busy, so a request in flight is not sent twice. */
abstract class ProgressBaseActivity : BaseActivity() {
    override fun setBusy(visible: Boolean) {
        super.setBusy(visible)
        if (visible) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }
}
