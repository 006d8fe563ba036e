package com.priravik.driver.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.core.graphics.drawable.DrawableCompat

object DrawableUtils {
    /** Tints [drawable] with the colour the context's theme gives [attr]; without one it stays as it is. */
    @JvmStatic
    fun tint(drawable: Drawable?, context: Context, @AttrRes attr: Int) {
        val value = TypedValue()
        if (drawable == null || !context.theme.resolveAttribute(attr, value, true)) return
        DrawableCompat.setTint(DrawableCompat.wrap(drawable.mutate()), value.data)
    }
}
