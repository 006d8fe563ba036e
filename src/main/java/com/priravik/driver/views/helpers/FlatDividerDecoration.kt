package com.priravik.driver.views.helpers

import android.content.Context
import androidx.annotation.DrawableRes

/** The list divider ([com.priravik.driver.common.ui.DividerItemDecoration]) under this package's name. */
class FlatDividerDecoration(context: Context, @DrawableRes drawable: Int, height: Int) :
    com.priravik.driver.common.ui.DividerItemDecoration(context, drawable, height)
