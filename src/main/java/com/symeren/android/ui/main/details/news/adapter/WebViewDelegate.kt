/*
 * Shows a MediaItem's URL in a row whose inflated root is itself a WebView. It tells the callback
 * whenever any of these rows finishes loading a page. A single PageLoadClient is shared by every
 * holder of the delegate, so the callback cannot tell which row finished.
 */
package com.symeren.android.ui.main.details.news.adapter

import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.ui.main.details.news.adapter.attachment.MediaItem
import com.symeren.android.util.inflate

class WebViewDelegate(val callback: WebViewCallback) : AdapterDelegate<List<Any>> {

    private val client = PageLoadClient()

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
            WebViewHolder(parent.inflate(R.layout.list_item_news_details_webview))

    override fun onBindViewHolder(items: List<Any>, position: Int, holder: RecyclerView.ViewHolder,
                                  payloads: List<Any>) {
        (holder as WebViewHolder).bind(items, position)
    }

    override fun isForViewType(items: List<Any>, position: Int): Boolean =
            items[position] is MediaItem

    inner class WebViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The cast requires the layout root to be a WebView, or creating the holder fails.
         */
        private var webView: WebView = itemView as WebView

        /**
         * JavaScript is turned on and the URL reloaded on every bind, even when the row is bound
         * to the same item again.
         */
        fun bind(items: List<Any>, position: Int) {
            val item = items[position] as MediaItem
            webView.settings.apply {
                javaScriptEnabled = true
            }
            webView.loadUrl(item.url)
            webView.webViewClient = client
        }
    }

    /**
     * Inner, so finished loads can reach the callback of the enclosing delegate.
     */
    private inner class PageLoadClient : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Called after the default handling for each page that finishes, with no page or row
            // passed along.
            callback.onPageLoaded()
        }
    }

    interface WebViewCallback {
        fun onPageLoaded()
    }
}
