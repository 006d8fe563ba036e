@file:JvmName("ViewExtensions")

package com.priravik.driver.extensions

import android.view.View
import com.priravik.driver.util.hide as hideView
import com.priravik.driver.util.show as showView

/** Makes the view visible (as [com.priravik.driver.util.show]). */
fun View.show() = showView()

/** Removes the view from the layout (as [com.priravik.driver.util.hide]). */
fun View.hide() = hideView()
