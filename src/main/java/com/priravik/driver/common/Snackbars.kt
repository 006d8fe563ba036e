/*
 * Passes the text to the showSnackbar extension under a differently cased name.
 */
package com.priravik.driver.common

import android.view.View
import com.priravik.driver.extensions.showSnackbar

fun View.showSnackBar(text: CharSequence) = showSnackbar(text)
