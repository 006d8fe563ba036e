package com.priravik.driver.ui.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the web page given in the extra [EXTRA_URL] inside the app. The action bar shows the
 * extra [EXTRA_TITLE] when given, else the page's own title when [EXTRA_SHOW_TITLE] is set, and
 * is hidden otherwise.
 */
class WebViewActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = intent.getStringExtra(EXTRA_TITLE)
        val showTitle = !title.isNullOrEmpty() || intent.getBooleanExtra(EXTRA_SHOW_TITLE, false)
        supportActionBar?.run {
            if (showTitle) {
                setDisplayHomeAsUpEnabled(true)
                setTitle(title.orEmpty())
            } else {
                hide()
            }
        }
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        if (title.isNullOrEmpty() && showTitle) {
            webView.webChromeClient = object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView?, pageTitle: String?) {
                    supportActionBar?.title = pageTitle
                }
            }
        }
        setContentView(webView)
        intent.getStringExtra(EXTRA_URL)?.let(webView::loadUrl)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    companion object {
        const val EXTRA_URL = "web_url"
        const val EXTRA_TITLE = "web_tittle"
        const val EXTRA_SHOW_TITLE = "web_show_title"

        /** Opens [url]; with [showTitle] the page's own title is shown above it. */
        @JvmStatic
        fun open(context: Context, url: String?, showTitle: Boolean) {
            context.startActivity(
                Intent(context, WebViewActivity::class.java)
                    .putExtra(EXTRA_URL, url)
                    .putExtra(EXTRA_SHOW_TITLE, showTitle)
            )
        }

        /** Opens [url] under [title]. */
        @JvmStatic
        fun start(context: Context, url: String?, title: String?) {
            context.startActivity(
                Intent(context, WebViewActivity::class.java)
                    .putExtra(EXTRA_URL, url)
                    .putExtra(EXTRA_TITLE, title)
            )
        }
    }
}
