package com.priravik.driver.app

import android.content.Context
import com.priravik.driver.di.ClassRegistry

/** Sets up what a screen opened straight from a notification needs before it is created. */
object AppInitializer {
    @JvmStatic
    fun init(context: Context) = ClassRegistry.init(context)
}
