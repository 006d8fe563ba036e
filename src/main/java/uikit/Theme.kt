package uikit

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams

/** Whether the screen shows in the dark (night) theme. */
fun Context.isDarkTheme() = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

/** Adds [margin] (px) below a bottom button. */
fun View.addBottomButtonMargin(margin: Int) = updateLayoutParams<ViewGroup.MarginLayoutParams> { bottomMargin += margin }
