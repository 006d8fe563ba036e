package com.priravik.driver.common.ui

import android.graphics.drawable.Drawable
import android.view.View

/** One choice of a chooser dialog. */
class ChooserItem(val icon: Drawable?, val title: String, val listener: View.OnClickListener)
