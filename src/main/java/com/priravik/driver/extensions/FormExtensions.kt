package com.priravik.driver.extensions

import android.content.Context
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputLayout
import com.priravik.driver.util.ErrorHandler
import dimens.dp as dimensDp
import extensions.setupWithBackArrow

fun Context.dp(value: Int): Int = dimensDp(value)

fun <T> Collection<T>?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()

/** Shows [text] under the field as its error; null clears it. */
fun TextInputLayout.setErrorText(text: CharSequence?) {
    error = text
    isErrorEnabled = text != null
}

/** Titles the toolbar and gives it a back arrow that runs [onBack]. */
fun Toolbar.setup(title: String, onBack: () -> Unit) = setupWithBackArrow(title, onBack)

/** Shows a failed call's message (or the unknown error). */
fun Context.showError(message: String?) = ErrorHandler.show(this, message)
