/*
 * On a click, this turns the span's own text range into a URL and passes it to the listener. With
 * no listener, the click does nothing.
 */
package com.symeren.android.ui.widget

import android.text.Spannable
import android.text.style.ClickableSpan
import android.view.View

class LinkClickableSpan(
        private val spannable: Spannable,
        private val listener: OnLinkClickListener? = null
) : ClickableSpan() {

    fun interface OnLinkClickListener {
        fun onLinkClick(url: String)
    }

    override fun onClick(widget: View) {
        listener ?: return

        val start = spannable.getSpanStart(this)
        val end = spannable.getSpanEnd(this)
        var url = spannable.subSequence(start, end).toString().trim()

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://$url"
        }

        listener.onLinkClick(url)
    }
}
