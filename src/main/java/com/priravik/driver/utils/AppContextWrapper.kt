package com.priravik.driver.utils

import android.content.Context
import android.content.res.Configuration
import com.priravik.driver.app.AppConfig

/** Wraps a base context so that the app's text scale (AppConfig.textScale) multiplies the system font scale. */
object AppContextWrapper {
    @JvmStatic
    fun wrap(base: Context): Context {
        if (AppConfig.textScale == 1f) return base
        val configuration = Configuration(base.resources.configuration)
        configuration.fontScale *= AppConfig.textScale
        return base.createConfigurationContext(configuration)
    }
}
