/*
 * Shows a toast from text or a string resource, long or short. Unlike MessageHelper, it needs a
 * non-null context and does not skip empty text.
 */
package com.priravik.driver.common.ui

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/** Toasts, long or short. */
object Toasts {
    fun showRes(context: Context, @StringRes text: Int, long: Boolean) = showText(context, context.getString(text), long)

    fun showText(context: Context, text: String, long: Boolean) =
        Toast.makeText(context, text, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
}
