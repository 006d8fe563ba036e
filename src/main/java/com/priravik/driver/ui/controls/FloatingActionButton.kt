package com.priravik.driver.ui.controls

import android.content.Context
import android.util.AttributeSet

/** The app's floating action button (material's). */
class FloatingActionButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.google.android.material.floatingactionbutton.FloatingActionButton(context, attrs)
