package com.priravik.driver.feature.appsetting

import android.content.Context
import com.priravik.driver.R

/** The name of each text scale, in the order of R.array.FontScaleValues. */
class FontScaleLabelFormatter(private val context: Context) {
    fun getLabel(index: Int): String = context.resources.getStringArray(R.array.FontScaleLabels)[index]
}
