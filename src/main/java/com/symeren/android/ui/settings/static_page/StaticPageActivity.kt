/*
 * Shows a remote page in a WebView under a toolbar whose title comes from the intent, falling back
 * to the app name. onCreate builds the address from the "url" extra and loads it. The nested
 * WebViewClient then switches between three views (progress indicator, WebView and a no-internet
 * placeholder) as loading starts, finishes or fails. The hasError flag is set by the error
 * callbacks and cleared by the retry button; it stops a finished load from revealing the WebView
 * after a failure.
 */
package com.symeren.android.ui.settings.static_page

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.symeren.android.R
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.widget.CustomProgress
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefaceTextView

class StaticPageActivity : BaseActivity() {
    /**
     * Set when the main page fails to load and cleared only by the retry button; while true,
     * onPageFinished leaves the placeholder showing.
     */
    private var hasError = false

    private inner class StaticPageWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            findViewById<CustomProgress>(R.id.static_page_progress).visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // The error handler has already hidden the WebView and shown the placeholder, so
            // returning here keeps that state instead of revealing a failed page.
            if (hasError) {
                return
            }
            findViewById<CustomProgress>(R.id.static_page_progress).visibility = View.GONE
            findViewById<WebView>(R.id.static_page_wv).visibility = View.VISIBLE
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            // Recorded before the views change so the later finish callback for the same load sees
            // it.
            hasError = true
            findViewById<WebView>(R.id.static_page_wv).visibility = View.GONE
            findViewById<CustomProgress>(R.id.static_page_progress).visibility = View.GONE
            findViewById<View>(R.id.static_page_placeholder_no_internet).visibility = View.VISIBLE
        }

        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            // The request-based overload forwards main-frame failures to the older one so both
            // callback paths share one error handling routine.
            if (request?.isForMainFrame == true) {
                onReceivedError(view, error.errorCode, error.description.toString(), request.url.toString())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_static_page)
        val title = intent.getStringExtra("title") ?: getString(R.string.app_name)
        val url = intent.getStringExtra("url")
        setupToolbar(title)
        findViewById<WebView>(R.id.static_page_wv).apply {
            settings.javaScriptEnabled = true
            webViewClient = StaticPageWebViewClient()
            loadUrl("https://app.example/api/v1/" + url)
        }
        findViewById<TypefaceButton>(R.id.placeholder_no_internet_btn_retry).setOnClickListener {
            // Cleared first so the reload's finish callback can reveal the WebView; the progress
            // indicator reappears through onPageStarted.
            this.hasError = false
            findViewById<View>(R.id.static_page_placeholder_no_internet).visibility = View.GONE
            findViewById<WebView>(R.id.static_page_wv)
                    .loadUrl("https://app.example/api/v1/" + url)
        }
    }

    private fun setupToolbar(title: String) {
        setSupportActionBar(findViewById(R.id.static_page_toolbar))
        // The built-in title is hidden because the title is shown in the toolbar's own text view.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<TypefaceTextView>(R.id.static_page_toolbar_tv_title)?.text = title
        findViewById<Toolbar>(R.id.static_page_toolbar)
                .setNavigationIcon(R.drawable.ic_close)
        findViewById<Toolbar>(R.id.static_page_toolbar)
                .setNavigationOnClickListener { finish() }
    }
}
