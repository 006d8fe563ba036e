package com.priravik.driver.util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/** Makes the view visible. */
fun View.show() {
    visibility = View.VISIBLE
}

/** Removes the view from the layout (GONE). */
fun View.hide() {
    visibility = View.GONE
}

fun View.isVisible(): Boolean = visibility == View.VISIBLE

fun View.isGone(): Boolean = visibility == View.GONE

fun View.makeVisible() = show()

fun View.makeGone() = hide()
fun View.visible() = show()
fun View.gone() = hide()
/** Whether the view is out of sight (not VISIBLE). */
fun View.isHidden(): Boolean = visibility != View.VISIBLE
fun Context.dpToPx(dp: Int): Int = ViewUtils.dpToPx(this, dp)
/** The theme's colour [attr], or [default] when the theme has none. */
@ColorInt
fun Context.resolveColor(@AttrRes attr: Int, @ColorInt default: Int): Int {
    val value = TypedValue()
    return if (theme.resolveAttribute(attr, value, true)) value.data else default
}
/** The drawable [res] tinted with [color], apart from other users of the same drawable. */
fun Context.tintedDrawable(@DrawableRes res: Int, @ColorInt color: Int): Drawable? =
    ContextCompat.getDrawable(this, res)?.mutate()?.let { DrawableCompat.wrap(it).apply { DrawableCompat.setTintList(this, ColorStateList.valueOf(color)) } }
