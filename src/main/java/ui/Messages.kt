package ui

import android.content.Context
import com.priravik.driver.common.ui.MessageHelper

object Messages {
    /** Shows [text] to the driver. */
    @JvmStatic
    fun show(context: Context, text: CharSequence?) = MessageHelper.show(context, text, false)
}

object ErrorMessages {
    /** The text to show for a failure: the server's reason, else the generic one. */
    @JvmStatic
    fun getMessage(context: Context, e: Exception): String =
        e.message?.takeIf { it.isNotBlank() } ?: context.getString(Fj.ErrorMessages.GenericError)
}
