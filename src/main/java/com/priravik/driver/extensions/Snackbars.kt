package com.priravik.driver.extensions

import android.view.View
import com.google.android.material.snackbar.Snackbar

/** Shows [text] in a snackbar at the bottom of the view's screen. */
fun View.showSnackbar(text: CharSequence) = Snackbar.make(this, text, Snackbar.LENGTH_LONG).show()
