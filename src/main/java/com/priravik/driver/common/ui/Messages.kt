/*
 * Top-level Kotlin wrappers over MessageHelper.show, for text or a string resource. A null context
 * or empty text shows nothing.
 */
package com.priravik.driver.common.ui

import android.content.Context
import androidx.annotation.StringRes

/** Shows [text] to the driver ([MessageHelper.show]). */
fun showMessage(context: Context?, text: CharSequence?, longDuration: Boolean) = MessageHelper.show(context, text, longDuration)

fun showMessage(context: Context?, @StringRes text: Int, longDuration: Boolean) = MessageHelper.show(context, text, longDuration)
