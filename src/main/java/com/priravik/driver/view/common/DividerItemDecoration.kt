package com.priravik.driver.view.common

import android.content.Context
import androidx.annotation.DrawableRes

/**
 * The list divider ([com.priravik.driver.common.ui.DividerItemDecoration]) as this package's
 * callers use it: the line starts [paddingStart] px from the left, and with [haveFooter] the
 * footer item has no line above it.
 */
class DividerItemDecoration @JvmOverloads constructor(
    context: Context,
    @DrawableRes drawable: Int,
    paddingStart: Int = 0,
    haveFooter: Boolean = false,
) : com.priravik.driver.common.ui.DividerItemDecoration(context, drawable, 0, paddingStart, haveFooter)
