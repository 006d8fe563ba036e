package com.priravik.driver.feature.appsetting

import android.content.SharedPreferences
import com.priravik.driver.app.AppConfig

/** Loads and saves the app's text scale (setting "font_scale", in effect as AppConfig.textScale). */
class FontScalePresenter(private val view: FontScaleView, private val prefs: SharedPreferences) {
    fun loadFontScale() = view.onFontScaleChanged(prefs.getFloat(KEY, AppConfig.textScale))

    fun saveFontScale(scale: Float) {
        prefs.edit().putFloat(KEY, scale).apply()
        AppConfig.textScale = scale
        view.saveAndClose()
    }

    companion object {
        const val KEY = "font_scale"
    }
}
