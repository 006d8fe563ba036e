package controllers

import androidx.annotation.StringRes

/** Shows short messages to the driver. */
interface ToastController {
    fun showText(text: String)

    fun showMessage(@StringRes messageId: Int)
}
