package com.quararo.web

import android.content.Context
import com.priravik.driver.ui.activities.WebViewActivity
import utils.openUrl

/** Opens a web page for the driver. */
interface WebFeature {
    /**
     * Opens [url] under [title] in the app's web screen; with [hideTitle] the title is not shown,
     * and with [external] the page goes to the browser instead.
     */
    fun open(context: Context, url: String, title: String?, hideTitle: Boolean = false, external: Boolean = false)
}

/** The [WebFeature] over [WebViewActivity]. */
class WebViewFeature : WebFeature {
    override fun open(context: Context, url: String, title: String?, hideTitle: Boolean, external: Boolean) {
        when {
            external -> openUrl(context, url) { WebViewActivity.start(context, url, title) }
            hideTitle -> WebViewActivity.open(context, url, false)
            else -> WebViewActivity.start(context, url, title)
        }
    }
}
