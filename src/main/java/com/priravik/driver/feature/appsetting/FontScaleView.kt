package com.priravik.driver.feature.appsetting

/** The text-size screen as its presenter sees it. */
interface FontScaleView {
    /** Shows [scale] as the chosen one: label, seek bar and preview. */
    fun onFontScaleChanged(scale: Float)

    /** The chosen scale is saved: the screen closes. */
    fun saveAndClose()
}
